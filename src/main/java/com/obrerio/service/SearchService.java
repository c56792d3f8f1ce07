/*
 * Keeps one Lucene index per entity type and searches it. indexObject first deletes earlier
 * documents for the given entities by their Id term. It then adds one document each, holding the
 * Id, every searchable field and a combined allFields text. search parses a query against
 * allFields and returns the matching Id strings. Index paths append the entity name to
 * SYS.SearchIndexRoot, e.g. "/idx/" and "Doc" give "/idx/Doc".
 */
package com.obrerio.service;

import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.util.ServerProps;
import com.obrerio.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;

public class SearchService {

  /**
   * Stays -1 until first read from SYS.DebugLevel; messages are logged only above 2.
   */
  public static int _dlevel = -1;

  /**
  * indexObject - indexes the object;
  *
  */
  public static void indexObject(DBEntity ent) throws Exception {
    DBEntity ents[] = new DBEntity[1];
    ents[0] = ent;
    indexObject(ents);
  }

  private static String ALL_FIELDS = "allFields";

  /**
   * The array must be non-empty and of one entity type, since the index path comes from ents[0].
   */
  public static void indexObject(DBEntity ents[]) throws Exception {
    // A negative configured level is stored as 0, so the property is read only once.
    if(_dlevel < 0) {
      _dlevel =
         ServerProps.getDefaultInstance().getInt("SYS.DebugLevel");       
      if(_dlevel < 0)
        _dlevel = 0; 
    }
    String searchdir =
       ServerProps.getDefaultInstance().getString("SYS.SearchIndexRoot");
    // delete any previous entries.
    IndexReader reader = null;
    // Deleting first keeps a reindexed entity from having two documents. A failure is ignored only
    // while no index exists yet.
    try {
      reader = IndexReader.open(searchdir + ents[0].getEntityName());
      if(reader != null) {
        for(int j=0; j < ents.length; j++) {
          if(_dlevel > 2)
            Utility.log("Removing index: " +
               ents[j].getEntityName() + ":" + ents[j].getName());
          reader.delete(new Term("Id", "" + ents[j].getId()));
        }
      }
    } catch(Exception x) {
      // ignore while there is no index yet
      if(IndexReader.indexExists(searchdir + ents[0].getEntityName()))
        throw x;
    } finally {
      if(reader != null)
        reader.close();
    }
    IndexWriter writer = null;
    // Tries to open an existing index, and creates a new one when there is none.
    try {
      // Opens the existing index; if that fails and no index exists, it is created instead.
      writer =
      new IndexWriter
          (searchdir + ents[0].getEntityName(), new StandardAnalyzer(), false);
   } catch(Exception x) {
      if(IndexReader.indexExists(searchdir + ents[0].getEntityName()))
        throw x;
      writer =
      new IndexWriter
          (searchdir + ents[0].getEntityName(), new StandardAnalyzer(), true);
    }
    for(int j=0; j < ents.length; j++) {
      if(_dlevel > 2)
        Utility.log("Indexing: " +
           ents[j].getEntityName() + ":" + ents[j].getName());
      Document doc = new Document();
      doc.add(Field.Text("Id", String.valueOf(ents[j].getId())));
      EField[] fields = ents[0].getEFields();
      // Each searchable field is indexed alone and also appended after a space, so "Hello" and
      // "World" give " Hello World".
      StringBuffer alltext = new StringBuffer();
      for(int i=0; i < fields.length; i++) {
        String fldname = fields[i].getName();    
        if(fields[i].getSrchField()) {
          doc.add(Field.Text(fldname, ents[j].getFieldValueStr(fldname,"")));
          alltext.append(" ");
          alltext.append(ents[j].getFieldValueStr(fldname, ""));     
        }
      }
      doc.add(Field.Text(ALL_FIELDS, alltext.toString()));
      writer.addDocument(doc);
    }
    writer.optimize();
    writer.close();
  }

  public static List search(DBEntity ent, String searchClause)
     throws Exception {
    ArrayList results = new ArrayList();
    String searchdir =
       ServerProps.getDefaultInstance().getString("SYS.SearchIndexRoot");
    Searcher searcher =
         new IndexSearcher(searchdir + ent.getEntityName());
    try {
    Analyzer analyzer = new StandardAnalyzer();

    // Unqualified terms search allFields; a field prefix targets that single field.
    QueryParser queryP = new QueryParser(ALL_FIELDS, analyzer);
    Query query = queryP.parse(searchClause);
    System.out.println("Searching for: " + query.toString(ALL_FIELDS));
 
    Hits hits = searcher.search(query);

    System.out.println(
       hits.length() + " total matching documents");

    final int HITS_PER_PAGE = 10;
    // Pages of ten only split the loop; every hit is still visited once, in Hits order.
    for (int start = 0; start < hits.length(); start += HITS_PER_PAGE) {
      int end = Math.min(hits.length(), start + HITS_PER_PAGE);
      for (int i = start; i < end; i++) {
        Document doc = hits.doc(i);
        String id = doc.get("Id");
        if (id != null) {
          results.add(id);
          System.out.println(i + ". " + id);
        } else {
          // Documents without an Id are printed but not returned.
          String url = doc.get("url");
          if (url != null) {
            System.out.println(i + ". " + url);
            System.out.println("   - " + doc.get("title"));
          } else {
            System.out.println(i + ". " + "No path nor URL for this document");
          }
        }
      }
    }
    } finally {
      // Runs even when parsing fails; a failure to open the searcher happens before the try.
      searcher.close();
    }
    return results;
  }
    
}
