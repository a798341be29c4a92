/*
 * Reads the email and password inputs, checks them, and passes them to the owner through
 * LoginCallbacks when the object returned by findOwner implements that interface. The
 * forgotten-password action sends the email text as typed, with no checks. Login is only attempted
 * once every check has passed.
 */
package com.velvemex.brushlink.ui.setup.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.Validators;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class LoginFragment extends BaseSetupFragment {

	@BindView(R.id.email_input)
	EditText emailInput;

	@BindView(R.id.password_input)
	EditText passwordInput;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.setup_login, container, false );
		// The click handlers read emailInput and passwordInput, so the binding has to be done
		// before they can run.
		ButterKnife.bind( this, view );
		return view;
	}

	@OnClick
	public void onForgottenPasswordButtonClick( View view ) {
		Object owner = findOwner();

		if ( owner instanceof LoginCallbacks ) {
			String email = emailInput.getText().toString();
			( (LoginCallbacks) owner ).requestPasswordReset( email );
		}
	}

	@OnClick
	public void onNextButtonClick( View view ) {
		String email = emailInput.getText().toString();
		String password = passwordInput.getText().toString();
		// Every check runs even after one fails, so both fields can show an error at once. For
		// example, an empty password with "abc" as the email marks both inputs.
		boolean valid = true;

		//Check if text is typed
		emailInput.setError( null );
		// Errors from an earlier attempt are cleared first, so only the current problems stay
		// visible.
		passwordInput.setError( null );

		if ( password.isEmpty() ) {
			valid = false;
			passwordInput.setError( view.getContext().getString( R.string.cannot_be_left_blank ) );
		}

		// Trimming is used only for the blank check. The untrimmed text goes to the format check
		// and to login.
		if ( email.trim().isEmpty() ) {
			valid = false;
			emailInput.setError( view.getContext().getString( R.string.please_enter_your_email ) );
		} else if ( !Validators.isValidEmail( email ) ) {
			//Check if format is valid
			valid = false;
			emailInput.setError( view.getContext().getString( R.string.invalid_email_address ) );
		}

		if ( !valid ) {
			return;
		}

		Object owner = findOwner();

		if ( owner instanceof LoginCallbacks ) {
			( (LoginCallbacks) owner ).login( email, password );
		}
	}
}
