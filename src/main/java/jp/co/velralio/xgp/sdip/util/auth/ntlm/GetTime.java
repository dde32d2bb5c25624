/*
 * Gives the current time as Windows FILETIME, 100-nanosecond ticks since its epoch.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

class GetTime {

	long getTime(){
		long l = System.currentTimeMillis();
		l += 11644473600000l;
		l *= 10000L;
		return l;
	}

}
