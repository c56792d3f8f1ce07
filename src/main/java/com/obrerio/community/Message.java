/*
 * Maps one message-board post to the "Message" table through the DBEntity base class. The static
 * fields array describes each column in the order given by the FIELD_ constants, and the public
 * member fields hold one row's values. Setters trim the title and cut it to 80 characters, and do
 * the same to the text at 1000. Each message links to a board, an author profile, the first post
 * of its thread and the post it answers. The thread and reply links are walked recursively to
 * build slash-separated title paths, ancestor id chains and lists of descendants. The SQL strings,
 * the cache, the column map and the path field indexes are static, so every Message shares them.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.personal.Profile;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Message extends DBEntity {

    //******Constructors******
    
    /** Must have null constructor for finds */
    public Message() {
        // No column values are set here, so an instance built this way serves as a blank finder,
        // as in (new Message()).find(...) further down.
        initEntity();
    }
    
    /** Create an object with a given id, e.g. to restore it */
    public Message(long id_) {
        // The id is assigned before initEntity so that the object already knows its row when a
        // later restore() call loads the columns.
        id = id_;
        initEntity();
    }
    
    /** Create an object.  id attribute controlled by system */
    public Message(String title_, 
                    long boardId_, 
                    String text_, 
                    int numRecs_, 
                    long author_, 
                    long threadId_, 
                    long replyToId_, 
                    int msgNum_, 
                    boolean erased_, 
                    int numErase_) {
        // Every value goes through its setter so the title and text trimming and length limits
        // also apply to constructed objects.
        setTitle(title_);
        setBoardId(boardId_);
        setText(text_);
        setNumRecs(numRecs_);
        setAuthor(author_);
        // The creation time is always the moment of construction; no argument can set it here,
        // though setCreatedDate can change it afterwards.
        createdDate = new Date();
        setThreadId(threadId_);
        setReplyToId(replyToId_);
        setMsgNum(msgNum_);
        setErased(erased_);
        setNumErase(numErase_);
        // init() runs last, after all column values are in place.
        initEntity();
    }
    
    /** Initialize vital entity variables. */
    protected void initEntity() {
        init();
    }
    
    /**
     * Both are public and not final, so a change made anywhere affects getEntityLabel and
     * getEntityDescription for all messages.
     */
    public static String _label = "Message";
    public static String _description = "Message board message";
    
    //*********DBEntity implementations*******
    
    public EField[] getEFields() {
        // The same static array serves every instance, so its order has to stay in step with the
        // FIELD_ constants used by getNameField and compareTo.
        return fields;
    }
    
    public String getEntityName() {
        return "Message";
    }
    
    public String getTableName() {
        return "Message";
    }
    
    public String getIdColName() {
        return "id";
    }
    
    public int[][] getUniqueKeys() {
        return _uniqueKeys;
    }
    
    public Cache getCache() {
        return _cache;
    }
    
    public HashMap getColMap() {
        return _colMap;
    }
    
    public void setColMap(HashMap aColMap) {
        _colMap = aColMap;
    }
    
    //******Member Variables******
    
    /** Title of forum message */
    public String title;
    
    /** in: Message Board */
    public long boardId;
    
    /** BB message content */
    public String text;
    
    /** Number of times recommended */
    public int numRecs;
    
    /** BB message author */
    public long author;
    
    /** Created */
    public Date createdDate;
    
    /** Starting post of thread */
    public long threadId;
    
    /** Message being replied to */
    public long replyToId;
    
    /** Message number on thread */
    public int msgNum;
    
    /** Message was removed from site */
    public boolean erased;
    
    /** Number of people who requested erase */
    public int numErase;
    
    //*********************
    
    private static String _insertSql = null;
    /**
     * These SQL strings start as null and are filled only through the protected setters; being
     * static, a value set once is reused by every Message instance.
     */
    private static String _insertSubSql = null;
    private static String _selectSql = null;
    
    /**
     * One cache is shared by all Message objects, not one per instance.
     */
    private static Cache _cache = new Cache();
    /**
     * The column map stays null until setColMap is called.
     */
    private static HashMap _colMap = null;
    
    //******Member Getter/Setter Methods
    
    /** Title of forum message */
    public String getTitle() { 
        return this.title;
    }
    
    public String getTitle(String aDefault) {
        // The default replaces only a null title. An empty string, which setTitle produces from
        // all-blank input, is returned as it is.
        if (this.title==null) return aDefault;
        return this.title;
    }
    
    /** Title of forum message */
    public void setTitle(String str_) { 
        // Example: a 90-character title with no leading or trailing blanks keeps its first 80
        // characters. A title of "  Hi  " becomes "Hi", and null stays null.
        int stringLen = 80;
        if (str_ != null) str_ = str_.trim();
        
        // The trim happens before the length test, so surrounding blanks never count toward the
        // 80-character limit.
        if (str_==null || str_.length()<=stringLen) {
            this.title = str_;
        }
        else {
            this.title = str_.substring(0,stringLen);
        }
    }
    
    
    /** in: Message Board */
    public long getBoardId() { 
        return this.boardId;
    }
    
    /** in: Message Board */
    public void setBoardId(long boardId_) { 
        this.boardId = boardId_;
    }
    
    /** in: Message Board */
    public String getBoardIdStr() { 
        
        // Ids of zero or below mean no board is linked, so an empty string comes back and no
        // lookup is made.
        if (boardId <= 0) return "";
        
        // A blank MsgBoard is created only to run the name lookup for the stored id.
        return (new MsgBoard()).getNameForId(boardId);
    }
    
    /** in: Message Board */
    public MsgBoard getBoardIdObject() throws EntityException,
            NotFoundException {
        
        // Returns null when no board is linked. Otherwise restore() loads the row and can throw
        // NotFoundException for an id that has no row.
        if (boardId <= 0) return null;
        
        MsgBoard obj = new MsgBoard(boardId);
        obj.restore();
        return obj;
    }
    
    /** BB message content */
    public String getText() { 
        return this.text;
    }
    
   
    
    public String getText(String aDefault) {
        if (this.text==null) return aDefault;
        return this.text;
    }
    
    /** BB message content */
    public void setText(String str_) { 
        // Works like setTitle but with a 1000-character limit, matching the length given in the
        // text field's EField.
        int stringLen = 1000;
        if (str_ != null) str_ = str_.trim();
        
        if (str_==null || str_.length()<=stringLen) {
            this.text = str_;
        }
        else {
            this.text = str_.substring(0,stringLen);
        }
    }
    
    /** Number of times recommended */
    public int getNumRecs() { 
        return this.numRecs;
    }
    
    /** Number of times recommended */
    public void setNumRecs(int numRecs_) { 
        this.numRecs = numRecs_;
    }
    
    /** BB message author */
    public long getAuthor() { 
        return this.author;
    }
    
    /** BB message author */
    public void setAuthor(long author_) { 
        this.author = author_;
    }
    
    /** BB message author */
    public String getAuthorStr() { 
        
        // An author id of zero or below counts as unset, so this returns "" without creating a
        // Profile.
        if (author <= 0) return "";
        
        return (new Profile()).getNameForId(author);
    }
    
    /** BB message author */
    public Profile getAuthorObject() throws EntityException,
            NotFoundException {
        
        // restore() may throw NotFoundException when the profile row is gone; callers such as
        // compareTo wrap that in an EntityException.
        if (author <= 0) return null;
        
        Profile obj = new Profile(author);
        obj.restore();
        return obj;
    }
    
    /** Created */
    public Date getCreatedDate() { 
        return this.createdDate;
    }
    
    /** Created */
    public void setCreatedDate(Date createdDate_) { 
        this.createdDate = createdDate_;
    }
    
    /** Created */
    public String getCreatedDateStr() { 
        // A null date gives an empty string; otherwise dateTimeStr formats it.
        if (createdDate == null) return "";
        
        return dateTimeStr(createdDate);
    }
    
    /** Starting post of thread */
    public long getThreadId() { 
        return this.threadId;
    }
    
    /** Starting post of thread */
    public void setThreadId(long threadId_) { 
        this.threadId = threadId_;
    }
    
    /** Starting post of thread */
    public String getThreadIdStr() { 
        
        // The thread start is a Message itself, so a blank Message runs the name lookup.
        if (threadId <= 0) return "";
        
        return (new Message()).getNameForId(threadId);
    }
    
    /** Starting post of thread */
    public Message getThreadIdObject() throws EntityException,
            NotFoundException {
        
        if (threadId <= 0) return null;
        
        Message obj = new Message(threadId);
        obj.restore();
        return obj;
    }
    
    /** Starting post of thread */
    public String loadThreadPath() throws NotFoundException,EntityException {
        // The path is built from the top of the chain down. Example: C has threadId B, B has
        // threadId A, and A has threadId 0. A yields "/", B yields "/A/", and C yields "/A/B/",
        // where A and B stand for those messages' titles. The message's own title is never part of
        // its own path.
        String p = "/";
        if (threadId > 0) {
            Message t = new Message(threadId);
            t.restore();
            // Each step restores one ancestor from storage, so a chain n levels deep costs n
            // restores.
            p = t.loadThreadPath() + t.getName() + "/";
        }
        return p;
    }
    
    /**
     * A value of -1 means the fields have not been searched yet. A positive value is the index of
     * the ThreadPath field. Zero marks a finished search that found nothing, so later calls skip
     * the search.
     */
    public static int threadFieldNum = -1;
    
    /** Starting post of thread */
    public void updateThreadIdChildPath() throws NotFoundException,
            EntityException {
        updateThreadIdChildPath(null);
    }
    
    /** Starting post of thread */
    protected void updateThreadIdChildPath(String path) throws NotFoundException,
            EntityException {
        // The public entry passes null, so only the first call computes its own path from its
        // ancestors. Recursive calls for the children receive the path already extended.
        if (path == null) path = loadThreadPath();
        
        // The search runs once per class load, because the result is kept in the static
        // threadFieldNum.
        if (threadFieldNum < 0) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equalsIgnoreCase("ThreadPath")) {
                    threadFieldNum = i;
                    break;
                }
            }
        }
        int k = threadFieldNum;
        // Only an index above zero is used. Zero, whether stored or found, leads to the else
        // branch, which returns without touching any children.
        if (k > 0) {
            try {
                // Reflection looks for a public member field named exactly like the EField. If
                // none exists, the catch below returns quietly and neither saves nor descends.
                Field f = this.getClass().getField(fields[k].getName());
                f.set(this, path);
            }
            catch (Exception x) {
                return; // No such field
            }
            // An object with no positive id is not yet stored, so it is updated in memory only and
            // not saved.
            if (id > 0) save();
        }
        else {
            threadFieldNum = 0;
            return;
        }
        
        // The children's prefix is this path plus this message's title. Example: if this path is
        // "/A/" and the title is "B", each direct child is given "/A/B/".
        path = (path + this.getName() + "/");
        // Direct children are found by matching their threadId to this id, and each child repeats
        // the same step for its own children, depth first.
        Vector kids = this.getMessagesByThreadId();
        for (int i = 0; i < kids.size(); i++) {
            Message aObj = (Message) kids.elementAt(i);
            aObj.updateThreadIdChildPath(path);
        }
    }
    
    /** Starting post of thread */
    public Vector getAllChildrenByThreadId(DBIterator itr) throws EntityException {
        Vector result = new Vector();
        
        // The same one-time search as in updateThreadIdChildPath fills the shared threadFieldNum,
        // so whichever method runs first decides the index for both.
        if (threadFieldNum < 0) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equalsIgnoreCase("ThreadPath")) {
                    threadFieldNum = i;
                    break;
                }
            }
        }
        int k = threadFieldNum;
        if (k > 0) {
            try {
                // Get path
                Field f = this.getClass().getField(fields[k].getName());
                
                // The stored path is read from the matching public field. This assumes
                // updateThreadIdChildPath has already written it for this message.
                String qPath = (String) f.get(this);
                
                // The path with this message's name and a trailing /% is used as a prefix to match
                // all descendants in one query.
                qPath = (qPath + this.getName() + "/%");
                
                // The query uses the field's EField name as its column and the built pattern as
                // its value.
                Criteria c = new Criteria(fields[k].getName(), qPath);
                
                // The iterator is passed straight to find; ordering is whatever find returns.
                result = find(c,itr);
            }
            catch (IllegalAccessException x) {
                throw new EntityException("Exception accessing field " + x);
            }
            catch (NoSuchFieldException x) {
                throw new EntityException("Exception accessing field " + x);
            }
        }
        else {
            // Without a path field, every descendant is collected by walking the tree instead,
            // with one query for each message.
            threadFieldNum = 0;
            
            // The order is depth first. Example: if A has children B and D, and B has child C, the
            // result is B, C, D.
            Vector kids = this.getMessagesByThreadId();
            for (int i = 0; i < kids.size(); i++) {
                Message aObj = (Message) kids.elementAt(i);
                result.add(aObj);
                
                // The iterator is passed only to this recursive call. The direct-child lookup
                // above always uses the overload without one.
                Vector gKids = aObj.getAllChildrenByThreadId(itr);
                for (int j = 0; j < gKids.size(); j++) {
                    Message newKid = (Message) gKids.elementAt(j);
                    result.add(newKid);
                }
            }
        }
        
        return result;
    }
    
    /** Starting post of thread */
    public long[] getThreadIds() throws NotFoundException, EntityException {
        // At the top of the chain, where threadId <= 0, the result is null. The level below it
        // starts the array with the top's id, and each further level appends its own threadId.
        long result[] = null;
        
        // Example: C has threadId B, B has threadId A, and A has threadId 0. A returns null, B
        // returns [A], and C returns [A, B]. The order runs from root to parent, and the message's
        // own id is not included.
        if (threadId > 0) {
            Message t = new Message(threadId);
            t.restore();
            // Each level copies the whole array from the level above, so a chain n deep does about
            // n squared over two element copies.
            long[] prev = t.getThreadIds();
            if (prev != null) {
                result = new long[prev.length + 1];
                for (int i = 0; i < prev.length; i++) {
                    result[i] = prev[i];
                }
                result[prev.length] = threadId;
            } else {
                result = new long[] { threadId };
            }
        }
        return result;
    }
    
    /** Message being replied to */
    public long getReplyToId() { 
        return this.replyToId;
    }
    
    /** Message being replied to */
    public void setReplyToId(long replyToId_) { 
        this.replyToId = replyToId_;
    }
    
    /** Message being replied to */
    public String getReplyToIdStr() { 
        
        if (replyToId <= 0) return "";
        
        // The replied-to message is a Message too, so a blank Message runs the name lookup.
        return (new Message()).getNameForId(replyToId);
    }
    
    /** Message being replied to */
    public Message getReplyToIdObject() throws EntityException,
            NotFoundException {
        
        // Returns null when this message replies to nothing. Otherwise the row is restored, which
        // may throw NotFoundException.
        if (replyToId <= 0) return null;
        
        Message obj = new Message(replyToId);
        obj.restore();
        return obj;
    }
    
    /** Message being replied to */
    public String loadReplyToPath() throws NotFoundException,EntityException {
        // This follows the replyToId chain the way loadThreadPath follows threadId. Example: a
        // reply to B, where B replies to A and A replies to nothing, yields "/A/B/", where A and B
        // stand for the titles.
        String p = "/";
        if (replyToId > 0) {
            Message t = new Message(replyToId);
            t.restore();
            p = t.loadReplyToPath() + t.getName() + "/";
        }
        return p;
    }
    
    /**
     * This has the same meaning as threadFieldNum but caches the index of a field named
     * "ReplyToPath": -1 not searched yet, 0 none found, and a positive value the index.
     */
    public static int replyToFieldNum = -1;
    
    /** Message being replied to */
    public void updateReplyToIdChildPath() throws NotFoundException,EntityException {
        updateReplyToIdChildPath(null);
    }
    
    /** Message being replied to */
    protected void updateReplyToIdChildPath(String path) throws NotFoundException,EntityException {
        // Only the outermost call loads the path from its ancestors; recursive calls pass the
        // prefix they already built.
        if (path == null) path = loadReplyToPath();
        
        if (replyToFieldNum < 0) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equalsIgnoreCase("ReplyToPath")) {
                    replyToFieldNum = i;
                    break;
                }
            }
        }
        int k = replyToFieldNum;
        // Any index that is not above zero ends the call at once, so no child reply is visited.
        if (k > 0) {
            try {
                Field f = this.getClass().getField(fields[k].getName());
                // A missing or inaccessible member field makes the catch return without saving
                // this message or updating its replies.
                f.set(this, path);
            }
            catch (Exception x) {
                return; // No such field
            }
            // Saving happens only for stored messages, that is, those with an id above zero.
            if (id > 0) save();
        }
        else {
            replyToFieldNum = 0;
            return;
        }
        
        // Example: with path "/A/" and title "B", every direct reply gets "/A/B/" and appends its
        // own title for its replies in turn.
        path = (path + this.getName() + "/");
        Vector kids = this.getMessagesByReplyToId();
        for (int i = 0; i < kids.size(); i++) {
            Message aObj = (Message) kids.elementAt(i);
            aObj.updateReplyToIdChildPath(path);
        }
    }
    
    /** Message being replied to */
    public Vector getAllChildrenByReplyToId(DBIterator itr) throws EntityException {
        Vector result = new Vector();
        
        if (replyToFieldNum < 0) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equalsIgnoreCase("ReplyToPath")) {
                    replyToFieldNum = i;
                    break;
                }
            }
        }
        int k = replyToFieldNum;
        if (k > 0) {
            try {
                // Get path
                Field f = this.getClass().getField(fields[k].getName());
                
                // The stored reply path must already be current, for example after
                // updateReplyToIdChildPath has run.
                String qPath = (String) f.get(this);
                
                // A prefix match on the stored reply path plus this message's name plus /% finds
                // every nested reply in one query.
                qPath = (qPath + this.getName() + "/%");
                
                Criteria c = new Criteria(fields[k].getName(), qPath);
                
                result = find(c,itr);
            }
            catch (IllegalAccessException x) {
                throw new EntityException("Exception accessing field " + x);
            }
            catch (NoSuchFieldException x) {
                throw new EntityException("Exception accessing field " + x);
            }
        }
        else {
            // With no path field to query, the tree of replies is walked one level at a time. Each
            // reply is followed by all of its nested replies before the next sibling.
            replyToFieldNum = 0;
            
            Vector kids = this.getMessagesByReplyToId();
            for (int i = 0; i < kids.size(); i++) {
                Message aObj = (Message) kids.elementAt(i);
                result.add(aObj);
                
                Vector gKids = aObj.getAllChildrenByReplyToId(itr);
                for (int j = 0; j < gKids.size(); j++) {
                    Message newKid = (Message) gKids.elementAt(j);
                    result.add(newKid);
                }
            }
        }
        
        return result;
    }
    
    /** Message being replied to */
    public long[] getReplyToIds() throws NotFoundException, EntityException {
        // This has the same shape as getThreadIds. The top of the chain yields null, the level
        // below it starts the array, and each further level appends to it.
        long result[] = null;
        
        // Example: D replies to C, and C replies to nothing. C returns null, and D returns [C]. If
        // E replies to D, E returns [C, D].
        if (replyToId > 0) {
            Message t = new Message(replyToId);
            t.restore();
            // Each step restores one more message, so a missing ancestor ends the whole call with
            // NotFoundException.
            long[] prev = t.getReplyToIds();
            if (prev != null) {
                result = new long[prev.length + 1];
                for (int i = 0; i < prev.length; i++) {
                    result[i] = prev[i];
                }
                result[prev.length] = replyToId;
            } else {
                result = new long[] { replyToId };
            }
        }
        return result;
    }
    
    /** Message Number on thread */
    public int getMsgNum() { 
        return this.msgNum;
    }
    
    /** Message Number on thread */
    public void setMsgNum(int msgNum_) { 
        this.msgNum = msgNum_;
    }
    
    /** Message was removed from site */
    public boolean getErased() { 
        return this.erased;
    }
    
    /** Message was removed from site */
    public void setErased(boolean erased_) { 
        this.erased = erased_;
    }
    
    /** Number of people who requested erase */
    public int getNumErase() { 
        return this.numErase;
    }
    
    /** Number of people who requested erase */
    public void setNumErase(int numErase_) { 
        this.numErase = numErase_;
    }
    
    
    
    //******** Special Methods ********

    /** Get the Title of this object */
    public String getName() {
        // Concatenating with "" turns a null title into the four-letter text "null", which then
        // appears in the paths built from names.
        return ""+title;
    }
    
    public EField getNameField() {
        // This depends on the title EField sitting at index FIELD_TITLE, which is 0, in the fields
        // array.
        return fields[FIELD_TITLE];
    }
    
    /** Get the entity label of this object */
    public String getEntityLabel() {
        return _label;
    }
    
    public String getEntityDescription() {
        return _description;
    }
    
    protected String getInsertSql() {
        // The getters and setters below read and write the static SQL strings, so a value set
        // through one instance applies to every Message.
        return _insertSql;
    }
    
    
    protected String getSelectSql() {
        return _selectSql;
    }
    
    protected String getInsertSubSql() {
        return _insertSubSql;
    }
    
    protected void setInsertSql(String sql_) {
        _insertSql = sql_;
    }
    
    protected void setSelectSql(String sql_) {
        _selectSql = sql_;
    }
    
    protected void setInsertSubSql(String sql_) {
        _insertSubSql = sql_;
    }
    
    public String getUniqueKeyValue(int keyNum_) {
        // Use the unique key number to indicate the method to call
        if (_uniqueKeys == null || keyNum_ > _uniqueKeys.length) {
            throw new IllegalArgumentException("No such unique key: "+keyNum_);
        }
        
        if (keyNum_ == 1) {
            return null;
            
        }
        else if (keyNum_ == 2) {
            return null;
            
        }
        else {
            return null;
        }
    }
    
    /**
     * Entries must stay in this order, because FIELD_ constants, getNameField and the compareTo
     * switch address them by position. The lengths 80 and 1000 match the limits in setTitle and
     * setText.
     */
    public static EField[] fields = {
         // String title
         new EField(
             "title",
             "title",
             EField.TYPE_STRING,
             "",
             "Title",
             80,
             0,
             "Title",
             false,
             true,
             false,
             true,
             true,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // long boardId
         new EField(
             "boardId",
             "boardId",
             EField.TYPE_FOREIGNKEY,
             "MsgBoard",
             "Board Id",
             0,
             0,
             "Message board id",
             false,
             true,
             false,
             true,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // String text
         new EField(
             "text",
             "text",
             EField.TYPE_CLOB,
             "",
             "Message Text",
             1000,
             0,
             "Message text",
             false,
             true,
             false,
             false,
             false,
             false,
             false,
             false,
             false,
             false,
             false,
             false),
         // int numRecs
         new EField(
             "numRecs",
             "numRecs",
             EField.TYPE_INT,
             "",
             "Recommendations",
             0,
             0,
             "Number of recommendations",
             false,
             true,
             false,
             true,
             false,
             false,
             true,
             false,
             false,
             false,
             false,
             false),
         // long author
         new EField(
             "author",
             "author",
             EField.TYPE_FOREIGNKEY,
             "Profile",
             "Author",
             0,
             0,
             "Author",
             false,
             true,
             false,
             true,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // Date createdDate
         new EField(
             "createdDate",
             "createdDate",
             EField.TYPE_DATE,
             "",
             "Date Created",
             0,
             0,
             "Date created",
             false,
             false,
             false,
             false,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // long threadId
         new EField(
             "threadId",
             "threadId",
             EField.TYPE_FOREIGNKEY,
             "Message",
             "Thread Id",
             0,
             0,
             "Id of first message",
             false,
             true,
             false,
             false,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // long replyToId
         new EField(
             "replyToId",
             "replyToId",
             EField.TYPE_FOREIGNKEY,
             "Message",
             "Replied to Id",
             0,
             0,
             "Id of message replied to",
             false,
             true,
             false,
             false,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // int msgNum
         new EField(
             "msgNum",
             "msgNum",
             EField.TYPE_INT,
             "",
             "Message Number",
             0,
             0,
             "Message Number",
             false,
             true,
             false,
             false,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // boolean erased
         new EField(
             "erased",
             "erased",
             EField.TYPE_BOOLEAN,
             "",
             "Was Erased",
             0,
             0,
             "Message was erased",
             false,
             true,
             false,
             false,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false),
         // int numErase
         new EField(
             "numErase",
             "numErase",
             EField.TYPE_INT,
             "",
             "Erase Requests",
             0,
             0,
             "Number of erase requests",
             false,
             true,
             false,
             false,
             false,
             true,
             true,
             false,
             false,
             false,
             false,
             false)
    };
    
    /**
     * Each constant is the position of its column in the fields array above, and compareTo uses
     * them as case labels.
     */
    public static final int FIELD_TITLE = 0;
    public static final int FIELD_BOARDID = 1;
    public static final int FIELD_TEXT = 2;
    public static final int FIELD_NUMRECS = 3;
    public static final int FIELD_AUTHOR = 4;
    public static final int FIELD_CREATEDDATE = 5;
    public static final int FIELD_THREADID = 6;
    public static final int FIELD_REPLYTOID = 7;
    public static final int FIELD_MSGNUM = 8;
    public static final int FIELD_ERASED = 9;
    public static final int FIELD_NUMERASE = 10;
    
    /**
     * A null table means Message declares no unique keys; getUniqueKeys returns it, and
     * getUniqueKeyValue rejects every request.
     */
    public static final int[][] _uniqueKeys = null;
    
    public Vector getMessagesByThreadId() throws EntityException {
        // Passing null for both arguments means no sort fields and no iterator.
        return getMessagesByThreadId(null, null);
    }
    
    //******** Foreign Key Table joins ********

    public Vector getMessagesByThreadId(String[] orderBy, DBIterator itr)
            throws EntityException {

        // Finds every message whose threadId equals this message's id, so it returns direct thread
        // children only, not deeper descendants.
        Criteria c = new Criteria("threadId", new Long(id));
        c.sortFields = orderBy;

        // A blank Message runs the query, so this object's own column values do not affect the
        // search.
        return (new Message()).find(c, itr);
    }

    public Vector getMessagesByReplyToId() throws EntityException {
        return getMessagesByReplyToId(null, null);
    }

    public Vector getMessagesByReplyToId(String[] orderBy, DBIterator itr)
            throws EntityException {

        // Matches replyToId against this id, which returns only the direct replies to this
        // message.
        Criteria c = new Criteria("replyToId", new Long(id));
        c.sortFields = orderBy;

        return (new Message()).find(c, itr);
    }
    
    //******** DBEntity methods ********

    //Field number to compare against last time for speed.
    static int _lastSort = 0;

    /*
     * Compare this object to another object by the given field.
     * Returns 0 if they are the same object. With no field given,
     * the names are compared.
     */
    public int compareTo(DBEntity other_, String field_)
            throws IllegalArgumentException, EntityException {

        // Anything that is not a Message, null included, is rejected before any field is read.
        if (!(other_ instanceof Message)) throw new IllegalArgumentException();

        // If this is the same object, then they are equal
        if (other_.getId() == this.getId()) {
            // Equal ids count as equal before any field is looked at, whatever the other column
            // values are.
            return 0;
        }

        // If no field passed in, default to comparing names
        if (field_ == null) {
            return this.getName().compareTo(other_.getName());
        }

        // Handle field names in the form fieldname.subfieldname
        int i = field_.indexOf(".");
        String subField_ = null;
        if (i != -1) {
            // Example: "author.name" is split into field "author" and subfield "name", and the
            // subfield goes to the typed compareTo overload.
            subField_ = field_.substring(i + 1);
            field_ = field_.substring(0, i);
        }

        // Get the field number for the field to sort by
        // Start with last field sorted by as most likely choice
        int sortField = _lastSort;
        // First the field used by the previous call is checked. Only on a mismatch does the loop
        // below scan all fields.
        if (!field_.equals(fields[sortField].getName())) {

            // If current sort field is not the same as last sort field
            // Then search all fields for new sort field
            sortField = -1;
            // The loop has no break, so if two entries had the same name the later one would win.
            // An unknown name leaves sortField at -1.
            for (i = 0; i < fields.length; i++) {
                if (field_.equals(fields[i].getName())) {
                    _lastSort = i;
                    sortField = i;
                }
            }
        }

        try {
            switch (sortField) {
                case FIELD_TITLE: return compareTo(getTitle(), 
                                         ((Message)other_).getTitle(),
                                         subField_);
                
                // Foreign key columns are compared by their restored objects, so each comparison
                // can load two rows from storage.
                case FIELD_BOARDID: return compareTo(getBoardIdObject(), 
                                         ((Message)other_).getBoardIdObject(),
                                         subField_);
                
                case FIELD_TEXT: return compareTo(getText(), 
                                         ((Message)other_).getText(),
                                         subField_);
                
                case FIELD_NUMRECS: return compareTo(getNumRecs(), 
                                         ((Message)other_).getNumRecs(),
                                         subField_);
                
                case FIELD_AUTHOR: return compareTo(getAuthorObject(), 
                                         ((Message)other_).getAuthorObject(),
                                         subField_);
                
                case FIELD_CREATEDDATE: return compareTo(getCreatedDate(), 
                                         ((Message)other_).getCreatedDate(),
                                         subField_);
                
                case FIELD_THREADID: return compareTo(getThreadIdObject(), 
                                         ((Message)other_).getThreadIdObject(),
                                         subField_);
                
                case FIELD_REPLYTOID: return compareTo(getReplyToIdObject(), 
                                         ((Message)other_).getReplyToIdObject(),
                                         subField_);
                
                case FIELD_MSGNUM: return compareTo(getMsgNum(), 
                                         ((Message)other_).getMsgNum(),
                                         subField_);
                
                case FIELD_ERASED: return compareTo(getErased(), 
                                         ((Message)other_).getErased(),
                                         subField_);
                
                case FIELD_NUMERASE: return compareTo(getNumErase(), 
                                         ((Message)other_).getNumErase(),
                                         subField_);
                
                // An unknown field name, for which sortField is -1, makes every pair compare as
                // equal.
                default:
                    return 0;
            }
        }
        catch (NotFoundException x) {
            // A linked row that cannot be restored turns into an EntityException that carries the
            // original message.
            throw new EntityException("Object not found " + x.getMessage());
        }
    }
    
}
