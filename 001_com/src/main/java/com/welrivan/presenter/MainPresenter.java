/*
 * Checks command-line arguments and tells a View which screen or message to show.
 * validateActionArgument reads a "-action=" argument: R goes to registration, V asks the view for
 * a DNI, and anything else is an error. validateDniArgument reads "-dni=", and for a numeric value
 * routes to verification when a saved data file exists, or to registration with that DNI
 * otherwise.
 */
package com.welrivan.presenter;

import com.welrivan.util.FormatsUtil;
import com.welrivan.util.StringConstants;

import java.io.File;

public class MainPresenter {

	private MainPresenter.View objView;

	public MainPresenter( MainPresenter.View objView ) {
		this.objView = objView;
	}

	public void validateActionArgument( String sbActionArgument ) {
		if( sbActionArgument.startsWith( "-action=" ) ) {
			// Removes the 8-character prefix, so "-action=R" becomes "R"; the switch matches
			// case-sensitively, so "r" falls to the error branch.
			sbActionArgument = sbActionArgument.substring(8);
			
			switch( sbActionArgument ) {
				case "R":
					objView.redirectToRegisterView();
					break;
				case "V":
					objView.requireDniParameter();
					break;
				default:
					objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_INVALIDACTION.getValue() );
					break;
			}
		}
		else {
			objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_NOACTIONSELECTED.getValue() );
		}
	}

	public void validateDniArgument( String sbDni ) {
		if( sbDni.startsWith( "-dni=" ) ) {
			sbDni = sbDni.substring(5);

			if( FormatsUtil.isNumeric( sbDni ) ) {
				// Only whether this file exists decides verification or registration; for example,
				// "-dni=123" checks data/123.data relative to the working directory.
				File objFileValidation = new File( "data/" + sbDni + ".data" );

				if( objFileValidation.exists() ) {
					objView.redirectToVerificationView(sbDni, objFileValidation.getPath() );
				}
				else {
					objView.redirectToRegisterView( StringConstants.MESSAGE_MUSTREGISTERDNI.getValue(), sbDni );
				}
			}
			else {
				objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_INVALIDDNI.getValue() );
			}
		}
		else {
			objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_NODNIARGUMENTGIVEN.getValue() );
		}
	}

	public interface View {
		void showErrorStatusMessage( String sbMessage );
		void redirectToRegisterView();
		void redirectToRegisterView( String sbMessage, String sbDni );
		void requireDniParameter();
		void redirectToVerificationView( String dni, String filePath );
	}
}
