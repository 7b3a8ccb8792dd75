/*
 * Checked exception that carries an integer error code and a message, with equality and hashing
 * based on those two values alone.
 */
package sea.sailfish.model;

public class BizException extends Exception {

	private int errCode;
	private String errMsg;

	public BizException(int errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public BizException(int errCode, String errMsg, Throwable cause) {
		super(cause);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		BizException that = (BizException) o;

		if (errCode != that.errCode)
			return false;
		// A null message equals only another null message; cause and stack trace play no part in
		// equality.
		return errMsg != null ? errMsg.equals(that.errMsg) : that.errMsg == null;
	}

	@Override
	public int hashCode() {
		int result = errCode;
		result = 31 * result + (errMsg != null ? errMsg.hashCode() : 0);
		return result;
	}
}
