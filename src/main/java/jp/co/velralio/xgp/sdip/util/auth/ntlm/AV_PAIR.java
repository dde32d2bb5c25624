/*
 * Names the attribute IDs of an NTLM AV_PAIR and the accessors for its two header fields. Each
 * pair is a 16-bit ID and a 16-bit length, followed by that many value bytes.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

/**
 * [MS-NLMP] 2.2.2.1 AV_PAIRs
 */
interface AV_PAIR {
  /**
   * An ID of 0 ends the list; AV_PAIRsBuffer stops parsing after the pair that carries it.
   */
  static final int MsvAvEOL            = 0x0000;
  static final int MsvAvNbComputerName = 0x0001;
  static final int MsvAvNbDomainName   = 0x0002;
  static final int MsvAvDnsComputerName= 0x0003;
  static final int MsvAvDnsDomainName  = 0x0004;
  static final int MsvAvDnsTreeName    = 0x0005;
  static final int MsvAvFlags          = 0x0006;
  static final int MsvAvTimestamp      = 0x0007;
  static final int MsAvRestrictions    = 0x0008;
  static final int MsvAvTargetName     = 0x0009;
  static final int MsvChannelBindings  = 0x000a;

  public int getAvId ();

  /**
   * Counts only the value bytes, not the 4-byte header.
   */
  public int getAvLen();

/*
                      0             1             2             3
                      0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
                     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
                     |             AvId              |            AvLen              |
                     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
                     |                 Value                  < variable length >   |
                     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 */
}
