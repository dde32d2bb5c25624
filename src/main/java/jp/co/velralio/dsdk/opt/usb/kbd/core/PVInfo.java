package jp.co.velralio.dsdk.opt.usb.kbd.core;

import javax.usb.UsbDeviceDescriptor;

/** 
 * PV情報クラス。<br>
 * このクラスはProductID(pid),VendorID(vid)の2値を含んだUsbDeviceのID情報です。
 */
class PVInfo {

    /**
     * プロダクトID。
     */
    private short idProduct = 0;
    
    /**
     * ベンダーID。
     */
    private short idVendor = 0;

    /**
     * コンストラクタ。<br>
     * PV情報を保持するインスタンスを生成します。
     * @param id UsbDevice ID情報
     */
    public PVInfo(final UsbDeviceDescriptor id) {
        
        // Both values come straight from the device descriptor, with no range check.
        this.idProduct = id.idProduct();
        this.idVendor = id.idVendor();
    }
    
    /**
     * コンストラクタ。<br>
     * PV情報を保持するインスタンスを生成します。
     * @param pid プロダクトID(idProduct)
     * @param vid ベンダーID(idVendor)
     */
    public PVInfo(final short pid, final short vid) {
        
        this.idProduct = pid;
        this.idVendor = vid;
    }
    
    /**
     * プロダクトID(idProduct)を返します。
     * @return idProduct
     */
    public short getIdProduct() {
        
        return this.idProduct;
    }
    
    /**
     * ベンダーID(idVendor)を返します。  
     * @return idVendor
     */
    public short getIdVendor() {
        
        return this.idVendor;
    }

    /**
     * 対象のオブジェクトが等しいかどうか判定します。<br>
     * 2つのオブジェクトのクラスおよびIdProduct、IdVendorが等しい場合に等しいと判定します。<br>
     * @param o 判定対象オブジェクト
     * @return 対象オブジェクトが等しい場合は true, それ以外は false
     */
    public boolean equals(final Object o) {
        
        boolean ret = false;
        if (this == o) {
            // 同じインスタンスの場合
            ret = true;
        } else if (o == null || o.getClass() != this.getClass()) {
            // 同じクラスでない場合
            ret = false;
        } else {
            
            PVInfo p = (PVInfo) o;
            // Only an instance of exactly the same class reaches here, so a PVDInfo is never
            // equal to a plain PVInfo.
            if (this.idProduct == p.getIdProduct()
                    && this.idVendor == p.getIdVendor()) {

                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * HashCodeを返します。
     * @return HashCode
     */
    public int hashCode() {
        
        // Product, then vendor, joined by a comma; for example 1 and 2 give "1,2". The values are
        // signed shorts, so an ID above 0x7FFF prints as a negative number, which does not affect
        // consistency with equals.
        StringBuffer buf = new StringBuffer()
                .append(new Short(this.getIdProduct()).toString())
                .append(",")
                .append(new Short(this.getIdVendor()).toString());
        return buf.toString().hashCode();
    }

}
