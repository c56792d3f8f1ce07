package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Poll question entity, stored in a SQL database. Related entities
 * are referenced by their IDs.
 */
public class Poll extends DBEntity {

    public static String _label = "Poll Question";
    public static String _description = "Poll question";

    //---------------------------------------------------------------
    // Members 
    //---------------------------------------------------------------

    public String question;
    public int numChoices;
    public boolean allowMultiple;
    public boolean calcResults;
    public java.util.Date closeDate;
    public String response1;
    public String response2;
    public String response3;
    public String response4;
    public String response5;
    public String response6;
    public String response7;
    public String response8;
    public String response9;
    public String response10;
    public long surveyId;
    public long ownerId;
    public long ownerGroupId;
    public int questionNum;



    //---------------------------------------------------------------
    // Implementation-specific declarations
    //---------------------------------------------------------------


    private static String _insertSql = null;
    /**
     * The SQL strings are static and shared by all Poll instances. They stay null until the
     * setters are called.
     */
    private static String _insertSubSql = null;


    private static String _selectSql = null;

    // Cache for this object
    private static Cache _cache = new Cache();


    /**
     * Maps DBEntity column names to JDBC ResultSet column numbers.
     */
    private static HashMap _colMap = null;


    //---------------------------------------------------------------
    // Public field definitions
    //---------------------------------------------------------------

    // "Shadow" information used to generate generic methods

    public static EField[] fields = {
		  new EField("question", "question", EField.TYPE_STRING, "", "Question",
                     255, 10, "Question", false, true,
                     false, true, true, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("numChoices", "numChoices", EField.TYPE_INT, "", "Number of Choices",
                     10, 2, "Number of response choices", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("allowMultiple", "allowMultiple", EField.TYPE_BOOLEAN, "", "Allow Multiple Choices",
                     0, 0, "Allow vote for multiple choices", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("calcResults", "calcResults", EField.TYPE_BOOLEAN, "", "Calculate Results Continuously",
                     0, 0, "Calculate results continuously", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("closeDate", "closeDate", EField.TYPE_DATE_NO_TIME, "", "Close Date",
                     0, 0, "Date on which to close polling", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response1", "response1", EField.TYPE_STRING, "", "Response 1",
                     40, 2, "Response (choice) 1", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response2", "response2", EField.TYPE_STRING, "", "Response 2",
                     40, 2, "Response (choice) 2", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response3", "response3", EField.TYPE_STRING, "", "Response 3",
                     40, 0, "Response (choice) 3", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response4", "response4", EField.TYPE_STRING, "", "Response 4",
                     40, 0, "Response (choice) 4", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response5", "response5", EField.TYPE_STRING, "", "Response 5",
                     40, 0, "Response (choice) 5", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response6", "response6", EField.TYPE_STRING, "", "Response 6",
                     40, 0, "Response (choice) 6", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response7", "response7", EField.TYPE_STRING, "", "Response 7",
                     40, 0, "Response (choice) 7", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response8", "response8", EField.TYPE_STRING, "", "Response 8",
                     40, 0, "Response (choice) 8", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response9", "response9", EField.TYPE_STRING, "", "Response 9",
                     40, 0, "Response (choice) 9", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("response10", "response10", EField.TYPE_STRING, "", "Response 10",
                     40, 0, "Response (choice) 10", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("surveyId", "surveyId", EField.TYPE_FOREIGNKEY, "Survey", "Survey Id",
                     0, 0, "Survey Id", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner Id",
                     0, 0, "Owner Id", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, "Group", "Owner Group Id",
                     0, 0, "Owner Group Id", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false),
		  new EField("questionNum", "questionNum", EField.TYPE_INT, "", "Question Number",
                     0, 0, "Question number", false, true,
                     false, false, false, true, 
                     true, false, false, false, false, 
                     false)
    };


    /**
     * These indexes are positions in the fields array above and must stay in the same order,
     * because compareTo switches on them.
     */
    public final static int FIELD_QUESTION = 0;
    public final static int FIELD_NUMCHOICES = 1;
    public final static int FIELD_ALLOWMULTIPLE = 2;
    public final static int FIELD_CALCRESULTS = 3;
    public final static int FIELD_CLOSEDATE = 4;
    public final static int FIELD_RESPONSE1 = 5;
    public final static int FIELD_RESPONSE2 = 6;
    public final static int FIELD_RESPONSE3 = 7;
    public final static int FIELD_RESPONSE4 = 8;
    public final static int FIELD_RESPONSE5 = 9;
    public final static int FIELD_RESPONSE6 = 10;
    public final static int FIELD_RESPONSE7 = 11;
    public final static int FIELD_RESPONSE8 = 12;
    public final static int FIELD_RESPONSE9 = 13;
    public final static int FIELD_RESPONSE10 = 14;
    public final static int FIELD_SURVEYID = 15;
    public final static int FIELD_OWNERID = 16;
    public final static int FIELD_OWNERGROUPID = 17;
    public final static int FIELD_QUESTIONNUM = 18;


    // Unique key declarations for this object

    /**
     * For convenience when generating unique keys, we store the field indexes here.
     */
    public final static int[][] _uniqueKeys = {
        // Key 1 
        {FIELD_SURVEYID, FIELD_QUESTIONNUM}
    };


    //---------------------------------------------------------------
    // Public constructors
    //---------------------------------------------------------------

    /**
     * Default constructor. Creates a new Poll.
     */
    public Poll() {
        super();
        initEntity();
    }




    /**
     * Create a Poll with a known ID.
     * A call to restore() is still required.
     * @param id_ The ID of the entity to restore
     */
    public Poll(long id_) {
        // Only the ID is set here. The other fields stay at their defaults until restore() is
        // called.
        id = id_;
        initEntity();
    }


    /**
     * Full constructor
     */
    public Poll(
            String question_,
            int numChoices_,
            boolean allowMultiple_,
            boolean calcResults_,
            java.util.Date closeDate_,
            String response1_,
            String response2_,
            String response3_,
            String response4_,
            String response5_,
            String response6_,
            String response7_,
            String response8_,
            String response9_,
            String response10_,
            long surveyId_,
            long ownerId_,
            long ownerGroupId_,
            int questionNum_) {
        // The setters run before initEntity, so trimming and truncation are applied to the
        // constructor arguments.
        super();
        setQuestion(question_);
        setNumChoices(numChoices_);
        setAllowMultiple(allowMultiple_);
        setCalcResults(calcResults_);
        setCloseDate(closeDate_);
        setResponse1(response1_);
        setResponse2(response2_);
        setResponse3(response3_);
        setResponse4(response4_);
        setResponse5(response5_);
        setResponse6(response6_);
        setResponse7(response7_);
        setResponse8(response8_);
        setResponse9(response9_);
        setResponse10(response10_);
        setSurveyId(surveyId_);
        setOwnerId(ownerId_);
        setOwnerGroupId(ownerGroupId_);
        setQuestionNum(questionNum_);
        initEntity();
    }


    /**
     * Unique-key constructor. The following fields are used:

     * <li> surveyId
     * <li> questionNum

     * <br>
     * All other fields are unevaluated. If only a partial unique
     * key is given, set other key attributes by calling the mutators
     * and then perform a restore.
     */
    public Poll(
            long surveyId_,
            int questionNum_) {
        super();
        // Only the key fields are set. A restore can then load the rest by this unique key.
        setSurveyId(surveyId_);
        setQuestionNum(questionNum_);
        initEntity();
    }


    /**
     * Initialize entity by setting instance variables. Should
     * be called from all constructors.
     */
    protected void initEntity() {
        // Every constructor calls this, so any added per-instance setup belongs here.
        init(); // Initialize superclass
    }


    //---------------------------------------------------------------
    // Generic accessors and other methods
    //---------------------------------------------------------------


    /**
     * Get field objects for this class.
     * @return An array of elements, one element per object field.
     */
    public EField[] getEFields() {
        return fields;
    }


    /**
     * Get this objects classname, which must be the same as the class's
     * name and is case sensitive.
     * @return The class name
     */
    public String getEntityName() {
        // This must equal the class name exactly, including case.
        return "Poll";
    }


    /**
     * Get this implementation's associated database table name.
     * @return The table name
     */
    public String getTableName() {
        return "Poll";
    }


    /**
     * Get the name of this object's unique ID column in the database.
     * @return column name
     */
    public String getIdColName() {
        return "id";
    }


    /**
     * Get an array of this object's unique key fields. The return is
     * an array of field-index arrays. This may be used by generic managers
     * or editors to find the unique key for this entity.
     * @return The unique keys for this class.
     */
    public int[][] getUniqueKeys() {
        return _uniqueKeys;
    }


    /**
     * Get this object's cache.
     * @return the class's cache object. Never null.
     */
    public Cache getCache() {
        return _cache;
    }


    /**
     * Get the ResultSet mapping for this object.<br>
     * Map contains fieldname -> column number mappings.
     */
    public HashMap getColMap() {
        return _colMap;
    }


    /**
     * Set the ResultSet column map for this object. ResultSet columns can
     * be looked up by column name.
     * @param aColMap Hash of string -> int ResultSet mappings
     */
    public void setColMap(HashMap aColMap) {
        _colMap = aColMap;
    }


    //---------------------------------------------------------------
    // Property Accessor Methods
    //---------------------------------------------------------------


    /**
     * The question being asked of pollers.
     * @return String question
     */
    public String getQuestion() {
        return question;

    }



    /**
     * The question being asked of pollers.
     * @return String question
     */
    public String getQuestion(String aDefault) {
        // Null is replaced by aDefault. An empty string is returned as is.
        if (question == null) {
            return aDefault;
        }
        return question;

    }



    /**
     * The question being asked of pollers.
     * @param str_ question, max 255 characters
     */
    public void setQuestion(String str_) {
        // The value is trimmed before the length check, so surrounding whitespace does not count
        // toward the limit. Null is stored unchanged.
        if (str_ != null) {
            str_ = str_.trim();
        }
        // The limit of 255 matches the length declared in the question's EField entry.
        if (str_ != null && str_.length() > 255) {
            str_ = str_.substring(0,255);
        }
        this.question = str_;
    }



    /**
     * The number of response choices
     * @return int numChoices
     */
    public int getNumChoices() {
        return numChoices;

    }



    /**
     * The number of response choices
     * @param numChoices_ numChoices
     */
    public void setNumChoices(int numChoices_) {
        this.numChoices = numChoices_;
    }



    /**
     * Allow user to select multiple choices
     * @return boolean allowMultiple
     */
    public boolean getAllowMultiple() {
        return allowMultiple;

    }



    /**
     * Allow user to select multiple choices
     * @param allowMultiple_ allowMultiple
     */
    public void setAllowMultiple(boolean allowMultiple_) {
        this.allowMultiple = allowMultiple_;
    }



    /**
     * If true, results are calculated continuously while polling.
     * @return boolean calcResults
     */
    public boolean getCalcResults() {
        return calcResults;

    }



    /**
     * If true, results are calculated continuously while polling.
     * @param calcResults_ calcResults
     */
    public void setCalcResults(boolean calcResults_) {
        this.calcResults = calcResults_;
    }



    /**
     * Date (if any) on which polling closes
     * @return java.util.Date closeDate
     */
    public java.util.Date getCloseDate() {
        return closeDate;

    }



    /**
     * Date (if any) on which polling closes
     * @param closeDate_ closeDate
     */
    public void setCloseDate(java.util.Date closeDate_) {
        this.closeDate = closeDate_;
    }



    /**
     * Date (if any) on which polling closes.
     * @return Text representation of closeDate
     */
    public String getCloseDateStr() {
        // A missing close date is shown as an empty string rather than passed to dateStr.
        if(closeDate == null) {
            return "";
        }
        return dateStr(closeDate);
    }



    /**
     * Response 1
     * @return String response1
     */
    public String getResponse1() {
        return response1;

    }



    /**
     * Response 1
     * @return String response1
     */
    public String getResponse1(String aDefault) {
        // Only null falls back to aDefault. The same holds for the other response getters.
        if (response1 == null) {
            return aDefault;
        }
        return response1;

    }



    /**
     * Response 1
     * @param str_ response1, max 40 characters
     */
    public void setResponse1(String str_) {
        // Response text is trimmed and then cut to 40 characters, the length declared in its
        // EField entry. The other response setters follow the same rule.
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response1 = str_;
    }



    /**
     * Response 2
     * @return String response2
     */
    public String getResponse2() {
        return response2;

    }



    /**
     * Response 2
     * @return String response2
     */
    public String getResponse2(String aDefault) {
        if (response2 == null) {
            return aDefault;
        }
        return response2;

    }



    /**
     * Response 2
     * @param str_ response2, max 40 characters
     */
    public void setResponse2(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response2 = str_;
    }



    /**
     * Response 3
     * @return String response3
     */
    public String getResponse3() {
        return response3;

    }



    /**
     * Response 3
     * @return String response3
     */
    public String getResponse3(String aDefault) {
        if (response3 == null) {
            return aDefault;
        }
        return response3;

    }



    /**
     * Response 3
     * @param str_ response3, max 40 characters
     */
    public void setResponse3(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response3 = str_;
    }



    /**
     * Response 4
     * @return String response4
     */
    public String getResponse4() {
        return response4;

    }



    /**
     * Response 4
     * @return String response4
     */
    public String getResponse4(String aDefault) {
        if (response4 == null) {
            return aDefault;
        }
        return response4;

    }



    /**
     * Response 4
     * @param str_ response4, max 40 characters
     */
    public void setResponse4(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response4 = str_;
    }



    /**
     * Response 5
     * @return String response5
     */
    public String getResponse5() {
        return response5;

    }



    /**
     * Response 5
     * @return String response5
     */
    public String getResponse5(String aDefault) {
        if (response5 == null) {
            return aDefault;
        }
        return response5;

    }



    /**
     * Response 5
     * @param str_ response5, max 40 characters
     */
    public void setResponse5(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response5 = str_;
    }



    /**
     * Response 6
     * @return String response6
     */
    public String getResponse6() {
        return response6;

    }



    /**
     * Response 6
     * @return String response6
     */
    public String getResponse6(String aDefault) {
        if (response6 == null) {
            return aDefault;
        }
        return response6;

    }



    /**
     * Response 6
     * @param str_ response6, max 40 characters
     */
    public void setResponse6(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response6 = str_;
    }



    /**
     * Response 7
     * @return String response7
     */
    public String getResponse7() {
        return response7;

    }



    /**
     * Response 7
     * @return String response7
     */
    public String getResponse7(String aDefault) {
        if (response7 == null) {
            return aDefault;
        }
        return response7;

    }



    /**
     * Response 7
     * @param str_ response7, max 40 characters
     */
    public void setResponse7(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response7 = str_;
    }



    /**
     * Response 8
     * @return String response8
     */
    public String getResponse8() {
        return response8;

    }



    /**
     * Response 8
     * @return String response8
     */
    public String getResponse8(String aDefault) {
        if (response8 == null) {
            return aDefault;
        }
        return response8;

    }



    /**
     * Response 8
     * @param str_ response8, max 40 characters
     */
    public void setResponse8(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response8 = str_;
    }



    /**
     * Response 9
     * @return String response9
     */
    public String getResponse9() {
        return response9;

    }



    /**
     * Response 9
     * @return String response9
     */
    public String getResponse9(String aDefault) {
        if (response9 == null) {
            return aDefault;
        }
        return response9;

    }



    /**
     * Response 9
     * @param str_ response9, max 40 characters
     */
    public void setResponse9(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response9 = str_;
    }



    /**
     * Response 10
     * @return String response10
     */
    public String getResponse10() {
        return response10;

    }



    /**
     * Response 10
     * @return String response10
     */
    public String getResponse10(String aDefault) {
        if (response10 == null) {
            return aDefault;
        }
        return response10;

    }



    /**
     * Response 10
     * @param str_ response10, max 40 characters
     */
    public void setResponse10(String str_) {
        if (str_ != null) {
            str_ = str_.trim();
        }
        if (str_ != null && str_.length() > 40) {
            str_ = str_.substring(0,40);
        }
        this.response10 = str_;
    }



    /**
     * Survey Id
     * @return long surveyId
     */
    public long getSurveyId() {
        return surveyId;

    }



    /**
     * Survey Id
     * @param surveyId_ surveyId
     */
    public void setSurveyId(long surveyId_) {
        this.surveyId = surveyId_;
    }



    /**
     * Survey Id.
     * @return Text representation of surveyId
     */
    public String getSurveyIdStr() {
    // A value of zero or below means no survey is linked, and an empty string is returned instead
    // of a lookup.
    if(surveyId <= 0) {
            return "";
    }
        // A throwaway Survey instance is used only to resolve the display name for the ID.
        return (new Survey()).getNameForId(surveyId);

    }



    /**
     * Survey Id.
     * @return The restored Survey, or null if surveyId is not set
     * @throws EntityException if restore fails
     * @throws NotFoundException if lookup fails
     */
    public Survey getSurveyIdObject() throws EntityException,
            NotFoundException {

        // An unset ID (zero or below) gives null without touching the database. Otherwise a fresh
        // Survey is built and restored on every call.
        if (surveyId <= 0) {
            return null;
        }
                Survey f = new Survey(surveyId);

        f.restore();
        return f;

    }



    /**
     * Owner Id
     * @return long ownerId
     */
    public long getOwnerId() {
        return ownerId;

    }



    /**
     * Owner Id
     * @param ownerId_ ownerId
     */
    public void setOwnerId(long ownerId_) {
        this.ownerId = ownerId_;
    }



    /**
     * Owner Id.
     * @return Text representation of ownerId
     */
    public String getOwnerIdStr() {
    // A value of zero or below means no owner, and an empty string is returned.
    if(ownerId <= 0) {
            return "";
    }
        return (new User()).getNameForId(ownerId);

    }



    /**
     * Owner Id.
     * @return The restored User, or null if ownerId is not set
     * @throws EntityException if restore fails
     * @throws NotFoundException if lookup fails
     */
    public User getOwnerIdObject() throws EntityException,
            NotFoundException {

        // An unset ownerId (zero or below) gives null. Any other value triggers a User restore on
        // every call.
        if (ownerId <= 0) {
            return null;
        }
                User f = new User(ownerId);

        f.restore();
        return f;

    }



    /**
     * Owner Group
     * @return long ownerGroupId
     */
    public long getOwnerGroupId() {
        return ownerGroupId;

    }



    /**
     * Owner Group
     * @param ownerGroupId_ ownerGroupId
     */
    public void setOwnerGroupId(long ownerGroupId_) {
        this.ownerGroupId = ownerGroupId_;
    }



    /**
     * Owner Group.
     * @return Text representation of ownerGroupId
     */
    public String getOwnerGroupIdStr() {
    // A value of zero or below means no owner group, and an empty string is returned.
    if(ownerGroupId <= 0) {
            return "";
    }
        return (new Group()).getNameForId(ownerGroupId);

    }



    /**
     * Owner Group.
     * @return The restored Group, or null if ownerGroupId is not set
     * @throws EntityException if restore fails
     * @throws NotFoundException if lookup fails
     */
    public Group getOwnerGroupIdObject() throws EntityException,
            NotFoundException {

        // An unset ownerGroupId (zero or below) gives null. Any other value triggers a Group
        // restore on every call.
        if (ownerGroupId <= 0) {
            return null;
        }
                Group f = new Group(ownerGroupId);

        f.restore();
        return f;

    }



    /**
     * The question number (in a survey)
     * @return int questionNum
     */
    public int getQuestionNum() {
        return questionNum;

    }



    /**
     * The question number (in a survey)
     * @param questionNum_ questionNum
     */
    public void setQuestionNum(int questionNum_) {
        this.questionNum = questionNum_;
    }


    /**
     * Get the simple name field of this object. A simple name field is a string
     * that user-readable, displayable, and will not be excessively long.
     * @return The name field, or null since this object has none
     */
    public EField getNameField() {
        // Poll declares no name field.
        return null;
    }


    /**
     * Get the label for this entity class. For example, <b>Accessory</b> or <b>Contact</b>.
     * The label should be Capitalized and written in sentence form.
     * @return The descriptive label for this object
     */
    public String getEntityLabel() {
        return _label;
    }



    /**
     * Get a brief description of this entitity. This may be displayed on
     * object selection or query screens.
     * @return String description
     */
    public String getEntityDescription() {
        return _description;
    }




    //---------------------------------------------------------------
    // Other required getters and setters
    //---------------------------------------------------------------


    /**
     * Prepared SQL statement to insert a new entity instance
     * @return The preparable SQL statement
     */
    protected String getInsertSql() {
        return _insertSql;
    }



    /**
     * Prepared SQL statement to select entity instance(s), without
     * WHERE clause
     * @return The preparable SQL statement
     */
    protected String getSelectSql() {
        return _selectSql;
    }



    /**
     * Prepared SQL statement to insert sub- (child-) entities, without
     * WHERE clause
     * @return The preparable SQL statement
     */
    protected String getInsertSubSql() {
        return _insertSubSql;
    }



    /**
     * Set the prepared SQL statement to insert a new entity instance
     * @param sql_ The preparable SQL statement
     */
    protected void setInsertSql(String sql_) {
        _insertSql = sql_;
    }



    /**
     * Set the prepared SQL statement to select entity instance(s), without
     * WHERE clause
     * @param sql_ The preparable SQL statement
     */
    protected void setSelectSql(String sql_) {
        _selectSql = sql_;
    }



    /**
     * Set the prepared SQL statement to insert sub- (child-) entities, without
     * WHERE clause
     * @param sql_ The preparable SQL statement
     */
    protected void setInsertSubSql(String sql_) {
        _insertSubSql = sql_;
    }


    //-------------------------------------------------------------------------
    // Other utility methods
    //-------------------------------------------------------------------------

    /**
     * Get the value of a unique key. Returns the value of the requested
     * unique key or <code>null</code> if it is not implemented.
     * @param keyNum_ The unique key number, starting at 1
     * @return The key as a string with unique fields concatenated
     * @throws IllegalArgumentException if there is no such unique key
     */
    public String getUniqueKeyValue(int keyNum_) {
        // keyNum_ is 1-based. With one declared key, any value above 1 is rejected, while 1 is
        // accepted. Zero and negative values pass this check and return null below.
        if (_uniqueKeys == null || keyNum_ > _uniqueKeys.length) {
            throw new IllegalArgumentException("No such unique key: " + keyNum_);
        }
        if (keyNum_ == 1) {
            // The key parts are joined with a "/". For example, surveyId 42 and questionNum 7
            // yield "42/7".
            return "" + surveyId + "/" + questionNum;
        }
        if (keyNum_ == 2) {
            return null;
        }

        // Other unique keys have not been implemented
        return null;
    }



    //---------------------------------------------------------------
    // Other getters and setters
    //---------------------------------------------------------------

/**
 * Return all votes related to this poll.
 * @return A vector of the matching votes
 * @throws EntityException if a database error occurs
 */
public Vector getVotesByPollId() throws EntityException {
	// No sort order and no iterator are passed, so the full result comes back as a Vector.
	return getVotesByPollId(null, null);
}


/**
 * Return all votes related to this poll, in the specified order.
 * @param orderBy_ Optional field names to sort by. May
 * be qualified.
 * @param itr_ If provided, a direct-access database iterator, which <b>must</b>
 * be closed by the caller.
 * @return A vector of the matching votes
 * @throws EntityException if a database error occurs
 */
public Vector getVotesByPollId(String[] orderBy_, DBIterator itr_)
    throws EntityException {
    // The votes are matched on their pollId column against this entity's id, so id should be set,
    // by restore or by the ID constructor, before calling.
    Criteria crit = new Criteria("pollId", new Long(id));
    // A null orderBy_ leaves the sort order unspecified.
    crit.sortFields = orderBy_;
    return new Vote().find(crit, itr_);
}




  //-------------------------------------------------------------------------
  // Comparator Methods
  //-------------------------------------------------------------------------

  /**
   * The index of the last field we sorted by
   */
  static int _lastSort = 0;
  
  /**
   * Compare two entities by the specified field. Uses the
   * compareTo functions declared by DBObject to compare similar
   * datatypes.
   * @param other_ Other entity to compare this object to
   * @param field_ Field name to compare on.
   * @return The comparison result, or 0 if they are equal.
   * @throws java.lang.IllegalArgumentException if other is
   * not a Poll.
   */
  public int compareTo(DBEntity other_, String field_)
    throws IllegalArgumentException, EntityException {
  
    // A non-Poll argument is rejected because every case below casts other_ to Poll.
    if(!(other_ instanceof Poll)) {
      throw new IllegalArgumentException();
    }


    // Performance boost
    if(other_.getId() == getId()) {
      return 0;
    }
                
    // Without a field, compare by name.
    if (field_ == null) {
      // A null field falls back to comparing names. Note that getNameField returns null for this
      // class.
      return getName().compareTo(other_.getName());
    }

    // NB: See the switch. If the fieldname was dot-separated,
    // we only look at the prefix.
    String subField_ = null;
    // A dotted name such as "surveyId.name" is split. The prefix picks the field on this entity,
    // and the suffix is passed on as subField_ to the typed compareTo.
    int dotIndex = field_.indexOf(".");
    if (dotIndex != -1) {
      subField_ = field_.substring(dotIndex + 1);
      field_ = field_.substring(0, dotIndex);
    }

    // Look up the field and comparison index
    int sortField = _lastSort;
    // The field index from the previous call is tried first, so repeated sorts on the same field
    // skip the linear scan over fields. _lastSort is static, so every Poll instance shares this
    // remembered index.
    if (!field_.equals(fields[sortField].getName())) {
      sortField = -1;
      for(int i = 0; i < fields.length; ++i) {
        if (field_.equals(fields[i].getName())) {
          // Remember the matched index for the next comparison. The loop keeps running after a
          // match, so if names repeated, the last one would win.
          _lastSort = i; // Performance boost
          sortField = i;
        }
      }
    }

    // Do the comparison by field numbers. Casting required.
    try {
      // Each case indexes fields by a FIELD_* constant, so those constants must keep matching the
      // order of the fields array. Every case except FIELD_QUESTIONNUM returns directly.
      int result;      switch(sortField) {
         case Poll.FIELD_QUESTION:
           String qQuestion = getQuestion();
           String qQuestionOther_ = ((Poll)other_).getQuestion();
           return  compareTo(qQuestion, qQuestionOther_, subField_);

         case Poll.FIELD_NUMCHOICES:
           int qNumChoices = getNumChoices();
           int qNumChoicesOther_ = ((Poll)other_).getNumChoices();
           return  compareTo(qNumChoices, qNumChoicesOther_, subField_);

         case Poll.FIELD_ALLOWMULTIPLE:
           boolean qAllowMultiple = getAllowMultiple();
           boolean qAllowMultipleOther_ = ((Poll)other_).getAllowMultiple();
           return  compareTo(qAllowMultiple, qAllowMultipleOther_, subField_);

         case Poll.FIELD_CALCRESULTS:
           boolean qCalcResults = getCalcResults();
           boolean qCalcResultsOther_ = ((Poll)other_).getCalcResults();
           return  compareTo(qCalcResults, qCalcResultsOther_, subField_);

         case Poll.FIELD_CLOSEDATE:
           Date qCloseDate = getCloseDate();
           Date qCloseDateOther_ = ((Poll)other_).getCloseDate();
           return  compareTo(qCloseDate, qCloseDateOther_, subField_);

         case Poll.FIELD_RESPONSE1:
           String qResponse1 = getResponse1();
           String qResponse1Other_ = ((Poll)other_).getResponse1();
           return  compareTo(qResponse1, qResponse1Other_, subField_);

         case Poll.FIELD_RESPONSE2:
           String qResponse2 = getResponse2();
           String qResponse2Other_ = ((Poll)other_).getResponse2();
           return  compareTo(qResponse2, qResponse2Other_, subField_);

         case Poll.FIELD_RESPONSE3:
           String qResponse3 = getResponse3();
           String qResponse3Other_ = ((Poll)other_).getResponse3();
           return  compareTo(qResponse3, qResponse3Other_, subField_);

         case Poll.FIELD_RESPONSE4:
           String qResponse4 = getResponse4();
           String qResponse4Other_ = ((Poll)other_).getResponse4();
           return  compareTo(qResponse4, qResponse4Other_, subField_);

         case Poll.FIELD_RESPONSE5:
           String qResponse5 = getResponse5();
           String qResponse5Other_ = ((Poll)other_).getResponse5();
           return  compareTo(qResponse5, qResponse5Other_, subField_);

         case Poll.FIELD_RESPONSE6:
           String qResponse6 = getResponse6();
           String qResponse6Other_ = ((Poll)other_).getResponse6();
           return  compareTo(qResponse6, qResponse6Other_, subField_);

         case Poll.FIELD_RESPONSE7:
           String qResponse7 = getResponse7();
           String qResponse7Other_ = ((Poll)other_).getResponse7();
           return  compareTo(qResponse7, qResponse7Other_, subField_);

         case Poll.FIELD_RESPONSE8:
           String qResponse8 = getResponse8();
           String qResponse8Other_ = ((Poll)other_).getResponse8();
           return  compareTo(qResponse8, qResponse8Other_, subField_);

         case Poll.FIELD_RESPONSE9:
           String qResponse9 = getResponse9();
           String qResponse9Other_ = ((Poll)other_).getResponse9();
           return  compareTo(qResponse9, qResponse9Other_, subField_);

         case Poll.FIELD_RESPONSE10:
           String qResponse10 = getResponse10();
           String qResponse10Other_ = ((Poll)other_).getResponse10();
           return  compareTo(qResponse10, qResponse10Other_, subField_);

         // Reference fields compare the restored related entities, not the raw IDs. This costs a
         // database restore per side, and a missing row surfaces as NotFoundException.
         case Poll.FIELD_SURVEYID:
           Survey fSurveyId = getSurveyIdObject();
           Survey fSurveyIdOther = ((Poll)other_).getSurveyIdObject();
           return  compareTo(fSurveyId, fSurveyIdOther, subField_);

         case Poll.FIELD_OWNERID:
           User fOwnerId = getOwnerIdObject();
           User fOwnerIdOther = ((Poll)other_).getOwnerIdObject();
           return  compareTo(fOwnerId, fOwnerIdOther, subField_);

         case Poll.FIELD_OWNERGROUPID:
           Group fOwnerGroupId = getOwnerGroupIdObject();
           Group fOwnerGroupIdOther = ((Poll)other_).getOwnerGroupIdObject();
           return  compareTo(fOwnerGroupId, fOwnerGroupIdOther, subField_);

         case Poll.FIELD_QUESTIONNUM:
           int qQuestionNum = getQuestionNum();
           int qQuestionNumOther_ = ((Poll)other_).getQuestionNum();
           result = compareTo(qQuestionNum, qQuestionNumOther_, subField_);
           break;
         default:
           return 0;
        }
      
      // Only the last case flows to here.
      return result;
    }
    catch(NotFoundException x) {
      // NotFoundException from a related-entity restore is rethrown as EntityException, so callers
      // only have to handle the one declared type.
      throw new EntityException("Object not found " + x.getMessage());
    }
  }

}
