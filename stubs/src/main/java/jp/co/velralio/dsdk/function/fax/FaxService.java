/*
 * Stand-in for the device SDK's fax unit. The unit is there (FAX_READY) when the fax storage
 * folder is named (system property dsdk.function.fax.storage, see FaxStorageManager), else
 * FAX_DISCONNECTED. It has as many G3 lines as dsdk.function.fax.g3lines says (default 1), and
 * a G4 line when dsdk.function.fax.g4 is true.
 */
package jp.co.velralio.dsdk.function.fax;

public class FaxService {

    public FaxService() {
    }

    public FaxStatus getStatus() throws FaxException {
        return FaxStorageManager.getStorageFolder() != null ? FaxStatus.FAX_READY : FaxStatus.FAX_DISCONNECTED;
    }

    public boolean isLineG3(G3Kind kind) throws FaxException {
        if (kind == null) {
            throw new FaxException("no line kind");
        }
        if (FaxStorageManager.getStorageFolder() == null) {
            return false;
        }
        int lines = Integer.getInteger("dsdk.function.fax.g3lines", 1).intValue();
        int line = kind.equals(G3Kind.LINE_G3) ? 1 : kind.getValue();
        return line <= lines;
    }

    public boolean isLineG4() throws FaxException {
        return FaxStorageManager.getStorageFolder() != null && Boolean.getBoolean("dsdk.function.fax.g4");
    }
}
