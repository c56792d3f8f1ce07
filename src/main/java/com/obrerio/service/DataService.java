package com.obrerio.service;

public class DataService {
    public static void loadDataFromXml(String path_) throws Exception {
        throw new UnsupportedOperationException("loadDataFromXml");
    }
}
