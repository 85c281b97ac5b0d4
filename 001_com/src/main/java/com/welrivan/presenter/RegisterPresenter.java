/*
 * Drives fingerprint enrollment: it opens a reader through JSGFPLib, captures one image, checks
 * its quality, builds a template, and then saves it or hands it back. initializeDevice must run
 * first, because it creates the library object and the grayscale image that captureFingerprint and
 * registerFingerprint use. The captured image, the 400-byte template and the optional quality
 * threshold are shared state across these calls, and the View's DNI buttons are enabled once a
 * template is built. Whether a quality value was given decides how registerFingerprint ends: with
 * none, files go to disk; with one, Base64 strings go to the listener.
 */
package com.welrivan.presenter;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;
import ValdaTor.FDxSDKPro.jni.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.jni.SGFingerInfo;

import com.welrivan.presenter.interfaces.FingerprintReaderListener;
import com.welrivan.util.DeviceConfig;
import com.welrivan.util.FormatsUtil;
import com.welrivan.util.SaveUtil;
import com.welrivan.util.StringConstants;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;

import javax.imageio.ImageIO;

public class RegisterPresenter {

	private RegisterPresenter.View objView;
	private JSGFPLib objJSGFPLib;
	private SGDeviceInfoParam objInfoParam;
	private BufferedImage objBufferedImage;
	/**
	 * Filled by CreateTemplate during capture; replaced by a fresh 400-byte array after each disk
	 * save.
	 */
	private byte[] byteReg = new byte[400];
	/**
	 * Null with the one-argument constructor; then the threshold comes from config.properties and
	 * registration writes files instead of calling the listener.
	 */
	private Integer nuQuality;
	private FingerprintReaderListener objListener;

	public RegisterPresenter( RegisterPresenter.View objView ) {
		this.objView = objView;
		objView.disableDniButtons();
	}

	public RegisterPresenter( RegisterPresenter.View objView, Integer nuQuality, FingerprintReaderListener objListener ) {
		this.nuQuality = nuQuality;
		this.objView = objView;
		this.objListener = objListener;
		objView.disableDniButtons();
	}

	public void loadDeviceNames() {
		String[] rcDeviceNames = {"AUTO", "FDU06", "FDU05", "FDU04", "FDU03", "FDU02"};

		// It renders every element of the array in the view.
		objView.renderDeviceNames( rcDeviceNames );
	}

	public void initializeDevice( Integer nuIndexPosition ) {
		objView.disableInitButton();
		DeviceConfig objDeviceConfig = new DeviceConfig();
		int nuDeviceId = objDeviceConfig.selectDevice( nuIndexPosition );
		// A press after an earlier capture first releases the device that capture opened.
		if( objJSGFPLib != null ) {
			objJSGFPLib.CloseDevice();
			objJSGFPLib.Close();
		}
		objJSGFPLib = new JSGFPLib();

		// A status of 0 means success; any other value ends in the library-failure branch.
		Long lgStatus = objJSGFPLib.Init( nuDeviceId );

		if( objJSGFPLib != null && lgStatus == 0L ) {
			Long nuDevicePort = 0L;
			Long lgDeviceStatus = objJSGFPLib.OpenDevice( nuDevicePort );

			if( lgDeviceStatus == 0L ) {
				objView.showStatusMessage( StringConstants.MESSAGE_CONNECTEDDEVICE.getValue() );
				objInfoParam = new SGDeviceInfoParam();
				lgDeviceStatus = objJSGFPLib.GetDeviceInfo( objInfoParam );

				if( lgDeviceStatus == 0L ) {
					// One byte per pixel at the reported size, so the backing array holds width
					// times height bytes.
					objBufferedImage = new BufferedImage( objInfoParam.imageWidth, objInfoParam.imageHeight, BufferedImage.TYPE_BYTE_GRAY );
					objView.showStatusMessage( StringConstants.MESSAGE_READYFORFINGER.getValue() );
					// Capture starts at once, so a single init press both opens the device and
					// takes one image.
					captureFingerprint();
				} else {
					objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_DEVICEINFOFAIL.getValue() + " [" + lgDeviceStatus + "]" );
					objView.disableDniButtons();
					objView.enableInitButton();
				}
			} else {
				objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_DEVICEOPENFAIL.getValue() + " [" + lgDeviceStatus + "]" );
				objView.disableDniButtons();
				objView.enableInitButton();
			}
		} else {
			objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_LIBRARYFAIL.getValue() );
			objView.disableDniButtons();
		}
	}

	public void captureFingerprint() {
		final int[] rcQuality = new int[1];
		// This is the image's own backing array, so pixels written here appear in objBufferedImage
		// without a copy.
		byte[] byteImageBuffer = ( ( DataBufferByte ) objBufferedImage.getRaster().getDataBuffer() ).getData();
		long lgError = 0;

		lgError = objJSGFPLib.GetImageEx( byteImageBuffer, 30000, 0, 50 );
		// Quality is measured before the capture error is checked; its score is only used on the
		// success branch.
		objJSGFPLib.GetImageQuality( objInfoParam.imageWidth, objInfoParam.imageHeight, byteImageBuffer, rcQuality );
		DeviceConfig objDeviceConfig = new DeviceConfig();
		SGFingerInfo objFingerInfo = objDeviceConfig.fingerInfo( rcQuality );

		if( lgError == 0L ) {
			objView.enableInitButton();
			// Only a copy scaled to 380x438 is shown; the full-size image stays in
			// objBufferedImage for the template and for saving.
			objView.renderFingerprint( objBufferedImage.getScaledInstance( 380, 438, java.awt.Image.SCALE_SMOOTH ) );
			int nuMinimumQuality = 0;

			// Threshold order: the constructor value if given, else a numeric "quality" from
			// config.properties, else 60 when the value is not numeric or reading fails; for
			// example, quality=75 rejects a score of 70.
			if( this.nuQuality == null ) {

				try {
					File objFile = new File( "config.properties" );
					FileReader objReader = new FileReader( objFile );
					Properties objProperties = new Properties();
					objProperties.load( objReader );
					objReader.close();
					String sbQuality = objProperties.getProperty( "quality" );

					if( FormatsUtil.isNumeric( sbQuality ) ) {
						nuMinimumQuality = Integer.parseInt( sbQuality );
					} else {
						nuMinimumQuality = 60;
					}
				}
				catch( IOException objException ) {
					nuMinimumQuality = 60;
				}

			} else {
				nuMinimumQuality = this.nuQuality;
			}

			// A score equal to the threshold passes.
			if( rcQuality[0] < nuMinimumQuality ) {
				objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_BADQUALITYIMAGE.getValue() );
				objView.disableDniButtons();
				objView.enableInitButton();
				return;
			}

			// The template is built from the full-size buffer into byteReg; DNI buttons are
			// enabled only after this returns 0.
			lgError = objJSGFPLib.CreateTemplate( objFingerInfo, byteImageBuffer, byteReg );

			if( lgError != 0L ) {
				objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_BADTEMPLATE.getValue() );
				objView.disableDniButtons();
				objView.enableInitButton();
				return;
			}
			objView.enableDniButtons();
		} else {
			objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_OBTAINFINGERFAIL.getValue() + " [" + lgError + "]" );
			objView.enableInitButton();
		}
	}

	/**
	 * Writes quality=60 only when config.properties is absent, so an existing file is never
	 * overwritten; failures are printed and reported to the view.
	 */
	public void generateConfigFile() {

		try {
			File objFileValidation = new File( "config.properties" );

			if( !objFileValidation.exists() ) {
				Properties objProperties = new Properties();
				objProperties.setProperty( "quality", "60" );
				File objFile = new File( "config.properties" );
				FileWriter objWriter = new FileWriter( objFile );
				objProperties.store( objWriter, "Configuration file" );
				objWriter.close();
			}
		}
		catch( Exception objException ) {
			objException.printStackTrace();
			objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_CONFIGCREATINGFAIL.getValue() );
		}

	}

	/**
	 * Uses objBufferedImage and byteReg as left by the last capture; any exception, including one
	 * from a null DNI, ends in the save-failure message.
	 */
	public void registerFingerprint( String sbDni, ImageObserver objImageObserver ) {

		try {

			if( sbDni.isEmpty() ) {
				objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_NODNISUBMIT.getValue() );
				objView.enableDniButtons();
			} else {

				if( FormatsUtil.isNumeric( sbDni ) ) {

					if( nuQuality == null) {
						// Disk path: prepares the data folder, writes the template and image, then
						// clears both so another capture is needed before the next save.
						SaveUtil.generateDataPath();
						SaveUtil objSaveUtil = new SaveUtil();
						objSaveUtil.saveTemplate( sbDni, byteReg );
						objSaveUtil.saveImage( objBufferedImage, sbDni, objImageObserver );
						objView.showStatusMessage( StringConstants.MESSAGE_SUCCESSFUL.getValue() );
						objBufferedImage = null;
						byteReg = new byte[400];
						objView.cleanForm();
						objView.disableDniButtons();
						objView.enableInitButton();
					}
					else {
						// Listener path: encodes the image as PNG, then both PNG and template as
						// Base64 strings; nothing is written to disk and the view is not reset.
						ByteArrayOutputStream objOutputStream = new ByteArrayOutputStream();
						ImageIO.write( objBufferedImage, "png", objOutputStream );
						byte[] byteImageBytes = objOutputStream.toByteArray();
						String sbImageString = Base64.getEncoder().encodeToString( byteImageBytes );
						objOutputStream.close();

						objListener.onComplete(sbDni, Base64.getEncoder().encodeToString( byteReg ), sbImageString );
					}

				} else {
					objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_BADDNI.getValue() );
				}
			}

		} catch( Exception objException ) {
			objException.printStackTrace();
			objView.showErrorStatusMessage( StringConstants.MESSAGEERROR_FAILUREATSAVE.getValue() );
		}
	}

	public interface View {
		void renderDeviceNames( String[]rcDeviceNames );
		void showStatusMessage( String sbMessage );
		void showErrorStatusMessage( String sbMessage );
		void renderFingerprint( java.awt.Image objImage );
		void enableDniButtons();
		void disableDniButtons();
		void disableInitButton();
		void enableInitButton();
		void cleanForm();
	}



}
