/*
 * Turns login error strings into LoginException subclasses; handle checks three login codes and
 * throws the matching exception with an empty message.
 */
package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * This class is the {@link ErrorHandler} for the {@link LoginException}
 */
final class LoginErrorHandler extends ErrorHandler {
	
	//--------------------------------------------------------------------------------
	// BODY
	//--------------------------------------------------------------------------------
	@Override
	public boolean shouldHandler(String errorString) {
		// Returns true only for the exact string "login", not for full codes such as
		// "login.invalid".
		return errorString.equals(ModelException.LOGIN);
	}

	@Override
	public void handle(String errorString) throws UbeeException {
		// The checks run in order; a string that matches none of the three codes returns without
		// throwing.
		if (errorString.equals(ModelException.LOGIN_INVALID_ERROR))
			throw new InvalidLoginException("");
		else if (errorString.equals(ModelException.LOGIN_NOT_LOGGED_IN_ERROR))
			throw new NotLoggedInException("");
		else if (errorString.equals(ModelException.LOGIN_UNAUTHENTICATED_ERROR))
			throw new UnauthenticatedException("");
	}

}
