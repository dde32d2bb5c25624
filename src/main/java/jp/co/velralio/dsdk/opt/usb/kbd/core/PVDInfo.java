package jp.co.velralio.dsdk.opt.usb.kbd.core;

import javax.usb.UsbDeviceDescriptor;

/* 
 * PVD情報クラス。<br>
 * このクラスはProductID(pid),VendorID(vid),bcdDevice(bcd)の3値を含んだUsbDeviceのID情報です。
 */
class PVDInfo extends PVInfo {

    /**
     * bcdDevice。
     */
    private short bcdDevice = 0;
    
    /**
     * コンストラクタ。<br>
     * PVD情報を保持するインスタンスを生成します。
     *
     * @param id UsbDevice ID情報
     */
    public PVDInfo(final UsbDeviceDescriptor id) {
        
        // The descriptor's idProduct and idVendor go to PVInfo first; only bcdDevice is read here.
        super(id);
        this.bcdDevice = id.bcdDevice();
    }
    
    /**
     * コンストラクタ。<br>
     * PVD情報を保持するインスタンスを生成します。
     *
     * @param pid プロダクトID(idProduct)
     * @param vid ベンダーID(idVendor)
     * @param bcd bcdDevice
     */
    public PVDInfo(final short pid, final short vid, final short bcd) {
        
        super(pid, vid);
        
        this.bcdDevice = bcd;
    }
    
    /**
     * bcdDeviceを返します。
     *
     * @return bcdDevice
     */
    public short getBcdDevice() {
        
        return this.bcdDevice;
    }

    /**
     * 対象のオブジェクトが等しいかどうか判定します。<br>
     * 2つのオブジェクトのクラスおよびIdProduct、IdVendor、bcdDeviceが等しい場合に
     * 等しいと判定します。<br>
     */
    public boolean equals(final Object o) {
        
        boolean ret = false;
        if (this == o) {
            // 同じインスタンスの場合
            ret = true;
        } else if (!(o instanceof PVDInfo)) {
            // 同じクラスやサブクラスでない場合
            ret = false;
        } else {
            
            PVDInfo p = (PVDInfo) o;
            // PVInfo.equals accepts only a plain PVInfo, so a PVDInfo and a PVInfo are never
            // equal in either direction.
            if (this.getIdProduct() == p.getIdProduct()
                    && this.getIdVendor() == p.getIdVendor()
                    && this.bcdDevice == p.getBcdDevice()) {

                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * HashCodeを返します。
     */
    public int hashCode() {
        
        // Built from the same three values equals compares, so equal instances always hash alike;
        // the commas keep for example (1,23) and (12,3) from forming the same string.
        StringBuffer buf = new StringBuffer()
                .append(new Short(this.getIdProduct()).toString())
                .append(",")
                .append(new Short(this.getIdVendor()).toString())
                .append(",")
                .append(new Short(this.getBcdDevice()));
        return buf.toString().hashCode();
    }


}
