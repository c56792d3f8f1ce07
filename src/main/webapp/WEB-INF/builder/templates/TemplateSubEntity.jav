package <DWS getEntityPackage>;

import <DWS getBasePackage>.<DWS getBaseName>;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * <DWS getDescription>: the fields of <DWS getBaseName> and its own, kept in table
 * <DWS getTableName>. Made by EntityBuilder <DWS getVersion> from TemplateSubEntity.jav; code
 * between the SAVECODE lines is kept when it is made again.
 */
public class <DWS getEntityName> extends <DWS getBaseName>
{
    public static String _label = "<DWS getEntityLabel>";
    public static String _description = "<DWS getDescription>";
    private static String _insertSql = null;
    private static String _insertSubSql = null;
    private static String _selectSql = null;
    private static Cache _cache = new Cache();
    private static HashMap _colMap = null;

    public <DWS getVariables>;

    <DWS getEFields>

<DWSFIELDLOOP>
    public static final int <DWS getFieldConstant> = <DWS getCurrField>;
</DWSFIELDLOOP>

    public static final int[][] _uniqueKeys = <DWS getKeys>;

    public <DWS getEntityName>()
    {
        super();
        initEntity();
    }

    public <DWS getEntityName>(long id_)
    {
        super();
        id = id_;
        initEntity();
    }

    <DWS getConstructor>
    protected void initEntity()
    {
        init();
    }

    public EField[] getSubEFields()
    {
        return subFields;
    }

    public String getEntityName()
    {
        return "<DWS getEntityName>";
    }

    public String getSubTableName()
    {
        return "<DWS getTableName>";
    }

    public String getBaseClassName()
    {
        return "<DWS getBaseName>";
    }

    public String getIdColName()
    {
        return "<DWS getIdColName>";
    }

    public int[][] getUniqueKeys()
    {
        return _uniqueKeys;
    }

    public Cache getCache()
    {
        return _cache;
    }

    public HashMap getColMap()
    {
        return _colMap;
    }

    public void setColMap(HashMap colMap_)
    {
        _colMap = colMap_;
    }

    public String getEntityLabel()
    {
        return _label;
    }

    public String getEntityDescription()
    {
        return _description;
    }

    protected String getInsertSql()
    {
        return _insertSql;
    }

    protected String getInsertSubSql()
    {
        return _insertSubSql;
    }

    protected String getSelectSql()
    {
        return _selectSql;
    }

    protected void setInsertSql(String sql_)
    {
        _insertSql = sql_;
    }

    protected void setInsertSubSql(String sql_)
    {
        _insertSubSql = sql_;
    }

    protected void setSelectSql(String sql_)
    {
        _selectSql = sql_;
    }

    <DWS getGetterSetters>
<DWS getMappedObjects>
    public int compareTo(DBEntity other_, String field_)
        throws IllegalArgumentException, EntityException
    {
        if (!(other_ instanceof <DWS getEntityName>))
            throw new IllegalArgumentException();
        if (field_ == null)
            return compareTo(getName(), other_.getName(), null);
        <DWS getEntityName> other = (<DWS getEntityName>)other_;
<DWSFIELDLOOP>
        if (field_.equals("<DWS getFieldName>"))
            return compareTo(<DWS getFieldValue>, other.<DWS getFieldValue>, null);
</DWSFIELDLOOP>
        return super.compareTo(other_, field_);
    }

    private static int compareTo(double value, double value2, String aField)
    {
        return Double.compare(value, value2);
    }

    //<DWS putSavedCode>
}
