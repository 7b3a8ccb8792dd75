package sea.sailfish.ben;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class TransDemandDTO {
    /**
     * A primitive long, so an unset id reads as 0 rather than null and cannot be told apart from a
     * real id of 0.
     */
    private long tdemandId; /*求购编号*/
    /**
     * Date is mutable and the setters store the given object itself, so changing that object
     * afterwards also changes this DTO.
     */
    private Date createdAt; /*创建时间*/
    private Date updatedAt; /*更新时间*/
    private String bidType; /*求购类型*/
    private String roomType; /*房型*/
    /**
     * BigDecimal keeps decimal values exact; the generated equals uses BigDecimal.equals, which
     * also compares scale, so an areaMin of 90.0 and one of 90.00 make two DTOs unequal.
     */
    private BigDecimal areaMin; /*面积Min*/
    /**
     * Nothing ties a Max to its Min: setAreaMax accepts a value below areaMin, and either bound
     * may stay null.
     */
    private BigDecimal areaMax; /*面积Max*/
    private BigDecimal totalPriceMin; /*总价Min*/
    private BigDecimal totalPriceMax; /*总价Max*/
    private BigDecimal unitPriceMin; /*单价Min*/
    private BigDecimal unitPriceMax; /*单价Max*/
    private String district; /*区域*/
    private String  board; /*板块*/
    private String  community; /*小区*/
    private String  direction; /*朝向*/
    private String  purpose; /*房屋用途*/
    private String  decoration; /*装修情况*/
    /**
     * Free text; any string, including an empty one, is stored unchanged.
     */
    private String  status; /*状态(求购)*/
    private String  remark; /*其他*/
    /**
     * Also a primitive long, so a demand built without a client reads as client 0.
     */
    private long clienteleID; /*客户编号*/

    public void setTdemandId(long tdemandId) {
        this.tdemandId = tdemandId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setBidType(String bidType) {
        this.bidType = bidType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setAreaMin(BigDecimal areaMin) {
        this.areaMin = areaMin;
    }

    public void setAreaMax(BigDecimal areaMax) {
        this.areaMax = areaMax;
    }

    public void setTotalPriceMin(BigDecimal totalPriceMin) {
        this.totalPriceMin = totalPriceMin;
    }

    public void setTotalPriceMax(BigDecimal totalPriceMax) {
        this.totalPriceMax = totalPriceMax;
    }

    public void setUnitPriceMin(BigDecimal unitPriceMin) {
        this.unitPriceMin = unitPriceMin;
    }

    public void setUnitPriceMax(BigDecimal unitPriceMax) {
        this.unitPriceMax = unitPriceMax;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setDecoration(String decoration) {
        this.decoration = decoration;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setClienteleID(long clienteleID) {
        this.clienteleID = clienteleID;
    }

    public long getTdemandId() {
        return tdemandId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getBidType() {
        return bidType;
    }

    public String getRoomType() {
        return roomType;
    }

    public BigDecimal getAreaMin() {
        return areaMin;
    }

    public BigDecimal getAreaMax() {
        return areaMax;
    }

    public BigDecimal getTotalPriceMin() {
        return totalPriceMin;
    }

    public BigDecimal getTotalPriceMax() {
        return totalPriceMax;
    }

    public BigDecimal getUnitPriceMin() {
        return unitPriceMin;
    }

    public BigDecimal getUnitPriceMax() {
        return unitPriceMax;
    }

    public String getDistrict() {
        return district;
    }

    public String getBoard() {
        return board;
    }

    public String getCommunity() {
        return community;
    }

    public String getDirection() {
        return direction;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getDecoration() {
        return decoration;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public long getClienteleID() {
        return clienteleID;
    }
}
