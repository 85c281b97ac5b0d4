package com.welrivan.view;

import com.welrivan.presenter.MainPresenter;
import com.welrivan.util.StringConstants;

/**
 * MainView
 * 
 * Clase con la vista principal del sistema. Define qué proceso se ejecutará
 * (Registro o Verificación), valida los datos de entrada y redirecciona hacia
 * {@linkplain RegisterView RegisterView} y/o a
 * {@linkplain VerificationView VerificationView}
 * 
 */
public class MainView implements MainPresenter.View {
	private String[] rcArguments;
	private MainPresenter objPresenter;

	/**
	 * Constructor que toma en cuenta el o los parámetros ingresados desde el
	 * main
	 * 
	 * <p>
	 * Inicializa el
	 * {@linkplain MainPresenter#MainPresenter(MainPresenter.View)
	 * objPresenter}
	 * </p>
	 * 
	 * @param rcArguments
	 *            Incluye el parámetro ACTION(obligatorio) y DNI
	 *            (opcional)
	 */
	public MainView(String[] rcArguments) {
		this.rcArguments = rcArguments;
		this.objPresenter = new MainPresenter(this);
	}

	/**
	 * Método principal de la interfaz
	 * 
	 * <p>
	 * Intenta acceder al primer argumento, procede con la validación. De lo
	 * contrario, muestra un mensaje de error por no ingresar ningún argumento
	 * </p>
	 */
	public void run() {
		try {
			// A call with no arguments throws here and ends in the no-arguments message; an empty
			// first argument still goes on to validation.
			String sbAction = rcArguments[0];

			// The presenter decides the action and calls back into this view, either
			// requireDniParameter or one of the redirect methods.
			objPresenter.validateActionArgument(sbAction);

		} catch (ArrayIndexOutOfBoundsException objException) {
			showErrorStatusMessage(StringConstants.MESSAGEERROR_NOARGUMENTSGIVEN.getValue());
		}
	}

	@Override
	public void showErrorStatusMessage(String sbErrorMessage) {
		System.out.println(sbErrorMessage);
	}

	@Override
	public void redirectToRegisterView() {
		RegisterView objRegisterView = new RegisterView();

		objRegisterView.setVisible(true);
	}

	/**
	 * Cuando se redirecciona a la vista de registro cargando un mensaje previo
	 * (generalmente, el mensaje de error) y el DNI con el cual se intentó
	 * verificar la identidad.
	 * 
	 * @param sbRequireRegistration
	 *            Mensaje a mostrar en el campo del Status
	 * @param sbDni
	 *            DNI recuperado para asignarlo nuevamente al campo del DNI del
	 *            proceso de registro
	 */
	@Override
	public void redirectToRegisterView(String sbRequireRegistration, String sbDni) {
		RegisterView objRegisterView = new RegisterView(sbRequireRegistration, sbDni);

		objRegisterView.setVisible(true);
	}

	/**
	 * Runs only when the presenter asks for a DNI; the DNI is always the second argument.
	 */
	@Override
	public void requireDniParameter() {
		try {
			// With only the action given, this throws and prints the missing-DNI message instead
			// of opening a window.
			String sbDni = rcArguments[1];

			objPresenter.validateDniArgument(sbDni);

		} catch (ArrayIndexOutOfBoundsException objException) {
			showErrorStatusMessage(StringConstants.MESSAGEERROR_NODNIARGUMENTGIVEN.getValue());
		}
	}

	/**
	 * sbDataPath comes from the presenter, so this view is only opened after the DNI argument has
	 * passed validation.
	 */
	@Override
	public void redirectToVerificationView(String sbDni, String sbDataPath) {
		VerificationView objVerificationView = new VerificationView(sbDni, sbDataPath);

		objVerificationView.setVisible(true);
	}

}
