public String get<DWS getFieldNameCaps>(String aDefault)
    {
        if (<DWS getFieldName> == null)
            return aDefault;
        return <DWS getFieldName>;
    }

    public void set<DWS getFieldNameCaps>(String value_)
    {
        if (value_ != null)
            value_ = value_.trim();
        if (value_ != null && value_.length() > <DWS getFieldMax>)
            value_ = value_.substring(0, <DWS getFieldMax>);
        <DWS getFieldName> = value_;
    }

