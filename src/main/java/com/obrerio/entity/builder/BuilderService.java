package com.obrerio.entity.builder;

import com.obrerio.entity.Criteria;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;
import com.obrerio.util.DBUtil;
import com.obrerio.util.ParseXML;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Installs the entities of a definitions file: each <package name> holds the <entity>
 * elements of that package; every entity is registered in EntityDir and gets its table.
 */
public class BuilderService {
    /** entity name -> package, from the entity-definitions file */
    public static HashMap entityPackages = new HashMap();

    /**
     * @param path_ the definitions file
     * @param entityName_ the one entity to install, or null for all
     */
    public static void loadClassFromXml(String path_, String entityName_) throws Exception {
        // EntityDir is the one table that DBEntity does not build itself
        EntityDir entDir = new EntityDir();
        // The EntityDir table must exist before the loop counts, restores and saves its rows.
        new DBUtil().fixSchema(null, entDir.getTableName(), entDir.getColumnTypes());
        // The definitions load first, so EntityBuilder and GenericEntity can find the entities
        // named below.
        GenericEntity.loadEntityDefinition(path_, entityName_);

        NodeList packages = ParseXML.getDOMDocument(path_).getElementsByTagName("package");
        for (int i = 0; i < packages.getLength(); i++) {
            Element pkg = (Element) packages.item(i);
            NodeList entities = pkg.getElementsByTagName("entity");
            for (int j = 0; j < entities.getLength(); j++) {
                String name = ((Element) entities.item(j)).getAttribute("name");
                if (entityName_ == null || entityName_.equals(name)) {
                    // An entity named in two packages ends up with the last package's name.
                    entityPackages.put(name, pkg.getAttribute("name"));
                    // loadEntity registers an entity that has a class
                    EntityBuilder builder = new EntityBuilder(name);
                    // A row is inserted only once. An existing row keeps its id and only gets its
                    // label and description refreshed.
                    if (entDir.count(new Criteria("name", name)) == 0) {
                        builder.insertEntDir();
                    }
                    EntityDir registered = new EntityDir();
                    registered.restore(name);
                    registered.setLabel(builder.getLabel());
                    registered.setDescription(builder.getDesc());
                    registered.save();
                    builder.updateSchema();
                }
            }
        }
    }
}
