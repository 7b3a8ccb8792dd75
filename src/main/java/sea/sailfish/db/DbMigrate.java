/*
 * CREATE TABLE statements held as string constants, one per table, for the caller to run on the
 * database. Table names must match the simple class names that DbCriteria and DbHelper put into
 * their SQL; SQLite compares names without regard to case, so a table declared as customer serves
 * a class named Customer. Column names must match the mapped field names, which saveAll inserts
 * and setFieldValue looks up by name. Dates and amounts are declared text because the mapping code
 * writes them as strings and parses them back.
 */
package sea.sailfish.db;

public class DbMigrate {
    /**
     * IF NOT EXISTS lets each statement run repeatedly without error, but an existing table is
     * left as it is, so columns added to a statement here never reach a database that already has
     * the table.
     */
    public final static String CUSTOMER = "CREATE TABLE IF NOT EXISTS customer (id integer primary key, createdAt text, updatedAt text, name text, gender text, phoneA text, phoneB text,phoneC text,level text, remark text, rel text, requirtype text, requirrest text,syncState int, businStart text)";

    /**
     * id is an integer primary key, which in SQLite aliases the rowid, so an insert binding a null
     * id receives a newly assigned one.
     */
    public static final String ACCOUNT = "CREATE TABLE IF NOT EXISTS AccountProfile( id integer primary key" +
            ", ida text, phone text, title text, status text" +
            ",name text, phoneNoA text, phoneNoB text, phoneNoC text, gender text, company text" +
            ",photoPath text, photoPathA text, photoPathB text, photoPathC text, photoStatus text, photoRemark text, idcardFrontStatus text, idcardBackStatus text" +
            ", companyStatus text)";

    public static final String NEW_MESSAGE = "CREATE TABLE IF NOT EXISTS NewMessage (id integer primary key, createdAt text, at text, readAt text, flag text, messageId integer, relId integer, status integer)";

    /**
     * Keyed on a text code with no id column, so DbHelper.delete, update and deleteAll, which all
     * work through a field named id, do not fit this table.
     */
    public static final String CITY = "CREATE TABLE IF NOT EXISTS City (code text primary key, name text, district text)";

    /**
     * Timestamps such as createdAt, deadline and expiredAt are text, to hold the strings the
     * mapper parses into Date fields; amount and area are text for exact decimal strings.
     */
    public static final String NH_TASK = "CREATE TABLE IF NOT EXISTS NhTask(id integer primary key, createdAt text, createdBy integer, updatedAt text, at text, groupId integer, projectId integer, projectName text, ruleId integer, bizId integer, status text, type text, orderNo integer, isLinked text, brokerId integer, brokerName text, brokerPhone text, salesManager text, approvalId integer, approvalAt text, approvalRemark text, consultantId integer, consultantName text, customerId integer, customerGender text, customerName text, customerPhone text, customerIntention text, customerRemark text, deadline text, expiredAt text, confirmAt text, firmId integer, firmCode text, firmName text, pic text, remark text, result text, roomNo text, amount text, area text)";

    public static final String NH_TASK_FEED = "CREATE TABLE IF NOT EXISTS NhTaskFeed (id integer primary key, createdAt text, createdBy integer, updatedAt text, at text, taskId integer, groupId integer, status text, content text, labels text, audioPath text, audioRemark text, audioStatus text, photoPath text, publisher text, readAt text, readBy integer)";

    /**
     * Price and area bounds are text so BigDecimal fields keep exact decimal strings, and an empty
     * string stands for no value.
     */
    public static final String TRANS_DEMAND = "CREATE TABLE IF NOT EXISTS TransDemand (id integer primary key, createdAt text, updatedAt text, customerId integer, customerIds text, star text, bidType text, roomType text, areaMin text, areaMax text, totalPriceMin text, totalPriceMax text, unitPriceMin text, unitPriceMax text, cityCode text, district text, board text, community text, direction text, purpose text, decoration text, remark text, status text, syncState integer, firmId integer, firmName text, ownership text)";

    /**
     * TransRecord and LeaseRecord declare the same columns.
     */
    public static final String TRANS_RECORD = "CREATE TABLE IF NOT EXISTS TransRecord (id integer primary key, createdAt text, createdBy integer, updatedAt text, brokerId integer, syncState integer, at text, bizId integer, type text, addr text, houseId integer, status text, content text, labels text, audioPath text, audioRemark text, audioStatus text, photoPath text)";

    public static final String TRANS_SUPPLY = "CREATE TABLE IF NOT EXISTS TransSupply (id integer primary key, createdAt text, updatedAt text, no text, customerId integer, customerIds text, star text, roomNo text, area text, direction text, decoration text, roomType text, roomPics text, card text, hasKey integer, bidType text, bldStyle text, bldAt text, bldFloors text, bldStructure text,salesMinPrice text, salesPrice text, oneAgent integer, cityCode text, district text, board text, community text, remark text, status text, syncState integer, firmId integer, firmName text, ownership text)";

    /**
     * The table name starts in lowercase and the key is text, so a class mapped to it must declare
     * a matching id field.
     */
    public static final String SEARH_RECORD = "CREATE TABLE IF NOT EXISTS searchRecord (id text primary key, content text)";

    /**
     * Uses a text primary key, unlike TransDemand's integer key; otherwise it has TransDemand's
     * columns plus leaseStyle.
     */
    public static final String LEASE_DEMAND = "CREATE TABLE IF NOT EXISTS LeaseDemand (id text primary key, createdAt text, updatedAt text, customerId integer, customerIds text, star text, bidType text, roomType text, areaMin text, areaMax text, totalPriceMin text, totalPriceMax text, unitPriceMin text, unitPriceMax text, cityCode text, district text, board text, community text, direction text, purpose text, decoration text, remark text, leaseStyle text, status text, syncState integer, firmId integer, firmName text, ownership text)";

    public static final String LEASE_RECORD = "CREATE TABLE IF NOT EXISTS LeaseRecord (id integer primary key, createdAt text, createdBy integer, updatedAt text, brokerId integer, syncState integer, at text, bizId integer, type text, addr text, houseId integer, status text, content text, labels text, audioPath text, audioRemark text, audioStatus text, photoPath text)";

    /**
     * Has TransSupply's columns plus payStyle and leaseStyle.
     */
    public static final String LEASE_SUPPLY = "CREATE TABLE IF NOT EXISTS LeaseSupply (id integer primary key, createdAt text, updatedAt text, no text, customerId integer, customerIds text, star text, roomNo text, area text, direction text, decoration text, roomType text, roomPics text, card text, hasKey integer, bidType text, bldStyle text, bldAt text, bldFloors text, bldStructure text,salesMinPrice text, salesPrice text, oneAgent integer, payStyle text, cityCode text, district text, board text, community text, remark text, leaseStyle text, status text, syncState integer, firmId integer, firmName text, ownership text)";
}
