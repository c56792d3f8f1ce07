package com.obrerio.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ParseXML is used to parse the .xml file.
 */
public class ParseXML
{

  public ParseXML()
  {
  }

  /**
   * <b> public static Document getDOMDocument(String FileName) throws SAXException,IOException</b><br>
   * It will parse the <FileName>.xml file, and returns document instance which is loaded.
   *
   * @param FileName
   * @return org.w3c.dom.Document
   * @exception org.xml.sax.SAXException
   * @exception java.io.IOException
   */
  public static Document getDOMDocument(
    String FileName)
    throws SAXException, IOException
  {
    // Returns null for a null file name or a read failure. Parse errors are thrown as
    // SAXException.
    Document doc = null;
    StringBuffer buffer = new StringBuffer();
    String temp = null;
    if(FileName == null) return doc;
    // A missing file throws FileNotFoundException here, outside the try, so the caller gets that
    // error instead of null.
    RandomAccessFile fr = new RandomAccessFile(FileName,"r") ;
    try
    {
      // readLine gives a char per byte and drops the line break: each line is read as UTF-8 and ended
      while( ( temp = fr.readLine()) != null) buffer.append(new String(temp.getBytes("ISO-8859-1"), "UTF-8")).append('\n');
    }
    catch(FileNotFoundException fe)
    {
      return null;
    }
    catch (IOException ioe)
    {
      return null;
    }
    finally
    {
      try
{
	fr.close() ;
}
      catch (IOException xx)
      {
        xx.printStackTrace();
      }
    }

    String str = buffer.toString();

    StringReader strRead = new StringReader(str);

    DOMParser parser = new DOMParser();
    // do not resolve external entities or external DTDs
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    // External entities, parameter entities and DTDs are never fetched, so parsing reads only the
    // file's own text.
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    parser.parse(new InputSource(strRead));
    doc = parser.getDocument();
    return doc;
  }
}
