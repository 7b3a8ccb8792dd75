/*
 * Bean with one boolean flag, isHaveToNot, and four strings, huxinghao, huxing_image, huxing_mj
 * and huxing_hx, which stay false or null until their setters run. equals compares the flag first
 * and then the strings in declaration order, and stops at the first difference. hashCode mixes the
 * same five values in the same order, so equal objects hash alike. toString prints each field by
 * name and shows null as the text null.
 */
package sea.sailfish.adapterbean;

/**
 * 户型的Bean
 */
public class RoomTypeVO {
    /**
     * equals asks the other object's canEqual as well, so a subclass that overrides this to
     * require its own type is never reported equal to a plain RoomTypeVO in either direction.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RoomTypeVO;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RoomTypeVO)) {
            return false;
        }
        final RoomTypeVO other = (RoomTypeVO) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // The primitive flag is compared with != directly, and a mismatch ends the check before
        // any string field is read.
        if (this.isHaveToNot() != other.isHaveToNot()) {
            return false;
        }
        final Object this$huxinghao = this.getHuxinghao();
        final Object other$huxinghao = other.getHuxinghao();
        // Two nulls count as equal. A null on one side only makes the objects unequal, and
        // String.equals is never called on a null receiver.
        if (this$huxinghao == null) {
            if (other$huxinghao != null) {
                return false;
            }
        }
        else if (!this$huxinghao.equals(other$huxinghao)) {
            return false;
        }
        final Object this$huxing_image = this.getHuxing_image();
        final Object other$huxing_image = other.getHuxing_image();
        if (this$huxing_image == null) {
            if (other$huxing_image != null) {
                return false;
            }
        }
        else if (!this$huxing_image.equals(other$huxing_image)) {
            return false;
        }
        final Object this$huxing_mj = this.getHuxing_mj();
        final Object other$huxing_mj = other.getHuxing_mj();
        if (this$huxing_mj == null) {
            if (other$huxing_mj != null) {
                return false;
            }
        }
        else if (!this$huxing_mj.equals(other$huxing_mj)) {
            return false;
        }
        final Object this$huxing_hx = this.getHuxing_hx();
        final Object other$huxing_hx = other.getHuxing_hx();
        if (this$huxing_hx == null) {
            if (other$huxing_hx != null) {
                return false;
            }
        }
        else if (!this$huxing_hx.equals(other$huxing_hx)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // true adds 79 and false adds 97, so after this step the result is 138 or 156. With the
        // flag false and every string null, the running value goes 156, 9247, 545616, 32191387 and
        // ends at 1899291876.
        result = result * 59 + (this.isHaveToNot() ? 79 : 97);
        final Object $huxinghao = this.getHuxinghao();
        result = result * 59 + (($huxinghao == null) ? 43 : $huxinghao.hashCode());
        final Object $huxing_image = this.getHuxing_image();
        result = result * 59 + (($huxing_image == null) ? 43 : $huxing_image.hashCode());
        final Object $huxing_mj = this.getHuxing_mj();
        result = result * 59 + (($huxing_mj == null) ? 43 : $huxing_mj.hashCode());
        final Object $huxing_hx = this.getHuxing_hx();
        result = result * 59 + (($huxing_hx == null) ? 43 : $huxing_hx.hashCode());
        return result;
    }

    /**
     * The setter drops the is prefix, so JavaBeans introspection sees a property named haveToNot,
     * while toString labels it isHaveToNot.
     */
    public void setHaveToNot(final boolean isHaveToNot) {
        this.isHaveToNot = isHaveToNot;
    }

    public void setHuxing_hx(final String huxing_hx) {
        this.huxing_hx = huxing_hx;
    }

    public void setHuxing_image(final String huxing_image) {
        this.huxing_image = huxing_image;
    }

    public void setHuxing_mj(final String huxing_mj) {
        this.huxing_mj = huxing_mj;
    }

    public void setHuxinghao(final String huxinghao) {
        this.huxinghao = huxinghao;
    }

    @Override
    public String toString() {
        return "RoomTypeVO(isHaveToNot=" + this.isHaveToNot() + ", huxinghao=" + this.getHuxinghao() + ", huxing_image=" + this.getHuxing_image() + ", huxing_mj=" + this.getHuxing_mj() + ", huxing_hx=" + this.getHuxing_hx() + ")";
    }

    public boolean isHaveToNot() {
        return this.isHaveToNot;
    }

    public String getHuxinghao() {
        return this.huxinghao;
    }

    public String getHuxing_image() {
        return this.huxing_image;
    }

    public String getHuxing_mj() {
        return this.huxing_mj;
    }

    public String getHuxing_hx() {
        return this.huxing_hx;
    }

    private boolean isHaveToNot;
    private String huxinghao;
    private String huxing_image;
    private String huxing_mj;
    private String huxing_hx;
}
