package com.obrerio.entity.builder;

import java.util.HashMap;

public class BuilderService {
    /** entity name -> package, from the entity-definitions file */
    public static HashMap entityPackages = new HashMap();

    public static void loadClassFromXml(String path_, String entityName_) throws Exception {
        throw new UnsupportedOperationException("loadClassFromXml");
    }
}
