/*
 * Keeps an application-level list of shutdown hook threads. shutdown sets the flag and starts each
 * queued thread in registration order, emptying the list. While the flag is set, adding or
 * removing hooks throws IllegalStateException until run clears it.
 */
package jp.co.velralio.xgp.common.pal;

import java.util.ArrayList;

public class XGPRuntime 
{
	private static final ArrayList shutdownHooks = new ArrayList();
	private static boolean shutdownStarted = false; 

	public static void run()
	{
		shutdownStarted = false;
	}

	public static void shutdown()
	{
		shutdownStarted = true;
		synchronized ( XGPRuntime.shutdownHooks )
		{
			Thread shutdownHook = null;
			try
			{
				// remove(0) on an empty list throws IndexOutOfBoundsException, which ends the
				// loop. A hook that fails to start is dropped.
				while ( null != (shutdownHook = (Thread)XGPRuntime.shutdownHooks.remove( 0 ) ) )
				{
					try
					{
						shutdownHook.start();
					}
					catch ( final Exception ex )
					{ // ignored
					}
				}
			}
			catch ( final IndexOutOfBoundsException ex )
			{ // ignored
			}
		}
	}

	public static void addShutdownHook( final Thread shutdownHook )
	{
		if ( XGPRuntime.shutdownStarted )
			throw new IllegalStateException();
		else
		{
		  synchronized ( XGPRuntime.shutdownHooks ) {
			// Duplicate and null hooks are rejected, so each thread is queued at most once.
			if (-1 != XGPRuntime.shutdownHooks.indexOf( shutdownHook ))
			  throw new IllegalStateException();
			if(null == shutdownHook){
			  throw new IllegalStateException();
			}
			XGPRuntime.shutdownHooks.add( shutdownHook );
		  }
		}
	}

	public static boolean removeShutdownHook( final Thread shutdownHook )
	{
		if ( XGPRuntime.shutdownStarted )
			throw new IllegalStateException();
		else
		{
			synchronized ( XGPRuntime.shutdownHooks )
			{
				final int index = XGPRuntime.shutdownHooks.indexOf( shutdownHook );
				// Removing a thread that was never added throws rather than returning false.
				if ( -1 == index )
					throw new IllegalStateException();
				else
				{
					try {
						XGPRuntime.shutdownHooks.remove( index );
						return true;
					} catch ( final Exception ex ) {
						return false;
					}
				} 
			}
		}
	}
}
