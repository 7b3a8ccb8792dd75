/*
 * Holds one customer record for persistence: id, timestamps, a sync state that starts at 1, phone
 * numbers and requirement details, with Lombok generating the accessors that satisfy IDbo.
 */
package sea.sailfish.dbo.house;

import java.util.Date;

import lombok.Data;
import sea.sailfish.utils.StringUtil;

@Data
public class Customer implements IDbo {
	private long id;
	private Date createdAt;
	private Date updatedAt;
	private int syncState = 1;

	private String name;
	private String gender;

	/** 电话A */
	private String phoneA;
	/** 电话B */
	private String phoneB;
	/** 电话C */
	private String phoneC;
	/** 等级 */
	private String level;
	/** 备注 */
	private String remark;
	/** 关系等级 */
	private String rel;
	/** 需求类型 */
	private String requirtype;
	/** 需求范围 */
	private String requirrest;
	/** 商机来源 */
	private String businStart;

	/**
	 *	状态为1时保持不变, 其他状态一律改为2
	 */
	public void updateSyncState() {
		// A state of 1 stays 1; any other value, such as 0 or 3, becomes 2.
		syncState = syncState != 1 ? 2 : 1;
	}

	public String getPhone() {
		// Picks the first of phoneA, phoneB, phoneC that StringUtil.hasContent accepts, or null if
		// none does.
		return StringUtil.hasContent(phoneA) ? phoneA :(StringUtil.hasContent(phoneB) ? phoneB : StringUtil.hasContent(phoneC) ? phoneC : null);
	}
}
