/*
 * Entry point that passes the command-line arguments to MainView and runs it.
 */
package com.welrivan;

import com.welrivan.view.MainView;

public class Main {
	public static void main( final String[] rcArguments ) {
		new MainView( rcArguments ).run();
	}
}
