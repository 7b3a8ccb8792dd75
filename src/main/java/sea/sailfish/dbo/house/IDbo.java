/*
 * Contract for persistence objects: an id, a creation time, and a readable, settable sync state.
 */
package sea.sailfish.dbo.house;

import java.util.Date;

/**
 * 
 * <b>数据持久化对象的基本接口</b><br/>
 * 所有数据持久化对象都需要实现此接口<br/>
 *
 */
public interface IDbo {
	public long getId();

	public Date getCreatedAt();

	public int getSyncState();
	public void setSyncState(int state);
}
