/*
 * Holds two candidate lists of USB IDs, product/vendor pairs and product/vendor/bcdDevice triples,
 * and says whether a device matches one of them. Each list is locked on itself for every add,
 * remove and read, so the two lists change independently. A pair matches any bcdDevice, and the
 * triples are consulted only when no pair matches.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core;

import java.util.ArrayList;
import java.util.List;

import javax.usb.UsbDeviceDescriptor;

/**
 *  USBデバイスフィルタクラス。<br>
 */
public class UsbDeviceFilter {

    /**
     * PV情報のリスト。
     */
    private List pvs = null;
    
    /**
     * PVD情報のリスト。
     */
    private List pvds = null;
    
    /** 
     * コンストラクタ。<br>
     */
    public UsbDeviceFilter() {
        this.pvs = new ArrayList();
        this.pvds = new ArrayList();
    }
    
    /**
     * Duplicates are kept, and one remove call drops only the first equal entry.
     */
    public void addCandidate(final short pid, final short vid) {
        
        synchronized (this.pvs) {
            this.pvs.add(new PVInfo(pid, vid));
        }
    }
    
    public void addCandidate(final short pid, final short vid, final short bcd) {
        
        synchronized (this.pvds) {
            this.pvds.add(new PVDInfo(pid, vid, bcd));
        }
    }
    
    public void removeCandidate(final short pid, final short vid) {
        
        synchronized (this.pvs) {
            // Removal goes through PVInfo.equals, which matches only a PVInfo with the same
            // product and vendor.
            this.pvs.remove(new PVInfo(pid, vid));
        }
    }    
    
    public void removeCandidate(final short pid, final short vid,
            final short bcd) {
        
        synchronized (this.pvds) {
            this.pvds.remove(new PVDInfo(pid, vid, bcd));
        }
    }
    
    /**
     * Only the triple list is emptied; pairs stay registered.
     */
    public void clear() {
        
        synchronized (this.pvds) {
            this.pvds.clear();
        }
    }
    
    /**
     * Passes product, vendor and bcdDevice on, so a device matches either by its pair alone or by
     * its exact triple.
     */
    public boolean isCandidate(final UsbDeviceDescriptor descriptor) {
        
        return this.isCandidate(
                descriptor.idProduct(), descriptor.idVendor(),
                descriptor.bcdDevice());
    }
    
    public boolean isCandidate(final short pid, final short vid) {
        
        PVInfo[] tmp = null;
        synchronized (this.pvs) {
            // The copy is taken under the lock and scanned without it, so concurrent adds and
            // removes never disturb the loop.
            tmp = (PVInfo[]) this.pvs.toArray(new PVInfo[this.pvs.size()]);
        }
        
        for (int i = 0; i < tmp.length; i++) {
            
            if (tmp[i] == null) { continue; }
            if (tmp[i].getIdProduct() == pid && tmp[i].getIdVendor() == vid) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isCandidate(final short pid, final short vid,
            final short bcd) {
        
        // With the pair product 1, vendor 2 registered, that device returns true here whatever its
        // bcdDevice is, before the triple list is read.
        if (this.isCandidate(pid, vid)) {
            return true;
        }
        
        PVDInfo[] tmp = null;
        synchronized (this.pvds) {
            tmp = (PVDInfo[]) this.pvds.toArray(new PVDInfo[this.pvds.size()]);
        }
        for (int i = 0; i < tmp.length; i++) {

            if (tmp[i] == null) { continue; }
            if (tmp[i].getIdProduct() == pid
                    && tmp[i].getIdVendor() == vid
                    && tmp[i].getBcdDevice() == bcd) {
                return true;
            }
        }
        return false;
    }
    
}
