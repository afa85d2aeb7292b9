/*
 * Maps any Exception to an integer id that a concrete subclass supplies through the abstract
 * hooks. getMessage tries three private classifiers in a fixed order: communication-layer types,
 * then model-layer login and retail types, then this package's exception types. It returns the
 * first non-null id. Each classifier walks an instanceof chain and returns null when nothing
 * matches, which signals that the next classifier should run. An exception matched by none falls
 * back to the undefined-exception id, so a caller always gets an id.
 */
package in.ubee.resources.exception;

import in.ubee.communication.exception.CannotReachServerException;
import in.ubee.communication.exception.NetworkUnavailableException;
import in.ubee.communication.exception.RequestNotFoundException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.LoginException;
import in.ubee.models.exceptions.InvalidLoginException;
import in.ubee.models.exceptions.NotLoggedInException;
import in.ubee.models.exceptions.UnauthenticatedException;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailMapException;
import in.ubee.models.exceptions.VectorialImageNotFoundException;
import in.ubee.models.exceptions.RetailMapNotFoundException;
import in.ubee.models.exceptions.RetailNotFoundException;

public abstract class ErrorMessageHandler {

    /**
     * Every hook returns a primitive int that is boxed here, so a classifier yields null only when
     * none of its branches matched. Example: an AccessDeniedException's supertypes are only
     * UbeeException and Exception. It matches no communication or model check, so
     * resourcesException returns accessDeniedExceptionMessage().
     */
    public Integer getMessage(Exception e) {
        Integer id = null;

        Integer id1 = communicationLayerExceptions(e);
        if (id1 != null) {
            return id1;
        }

        Integer id2 = modelsLayerException(e);
        if (id2 != null) {
            return id2;
        }

        Integer id3 = resourcesException(e);
        if (id3 != null) {
            return id3;
        }

        // Reached for exceptions that no chain recognises. This id is the same one
        // UndefinedException maps to, so both report the same value.
        id = undefinedExceptionMessage();

        return id;
    }

    /**
     * All four specific types extend UbeeException, so the UbeeException branch must stay last. If
     * it were moved earlier, it would catch them first and hide their own ids.
     */
    private Integer resourcesException(Exception e) {
        if (e instanceof NullResponseException) {
            return nullResponseExceptionMessage();
        } else if (e instanceof InvalidErrorMessageException) {
            return statusExceptionMessage();
        } else if (e instanceof AccessDeniedException) {
            return accessDeniedExceptionMessage();
        } else if (e instanceof UndefinedException) {
            return undefinedExceptionMessage();
        } else if (e instanceof UbeeException) {
            return ubeeExceptionMessage();
        }
        return null;
    }

    /**
     * Each hook returns the id for one exception kind; implementations choose the concrete values.
     */
    protected abstract int accessDeniedExceptionMessage();

    protected abstract int ubeeExceptionMessage();

    protected abstract int undefinedExceptionMessage();

    protected abstract int statusExceptionMessage();

    protected abstract int nullResponseExceptionMessage();

    /**
     * Login types are checked before retail types, so an exception matching both groups would get
     * the login id.
     */
    private Integer modelsLayerException(Exception e) {
        Integer id1 = null;

        id1 = loginExceptions(e);

        if (id1 != null) {
            return id1;
        }

        id1 = modelExceptions(e);

        if (id1 != null) {
            return id1;
        }

        return null;
    }

    /**
     * Branches are tested top to bottom and the first instanceof match wins. A subtype placed
     * after its own supertype would never be reached.
     */
    private Integer loginExceptions(Exception e) {
        if (e instanceof InvalidLoginException) {
            return loginInvalidExceptionMessage();
        } else if (e instanceof NotLoggedInException) {
            return loginNotLoggedInExceptionMessage();
        } else if (e instanceof UnauthenticatedException) {
            return loginUnauthenticatedExceptionMessage();
        } else if (e instanceof LoginException) {
            return loginExceptionMessage();
        } else {
            return null;
        }
    }
    
    /**
     * Returns null for anything outside the listed retail, map and mapping types, which lets
     * getMessage move on to this package's exceptions.
     */
    private Integer modelExceptions(Exception e){
        if(e instanceof RetailNotFoundException){
            return retailNotFoundExceptionMessage();
        }else if(e instanceof RetailMapNotFoundException){
            return retailMapNotFoundExceptionMessage();
        }else if(e instanceof InvalidMappingException){
            return invalidMappingExceptionMessage();
        }else if(e instanceof RetailException){
            return retailException();
        }else if(e instanceof RetailMapNotFoundException){
            return retailMapNotFoundExceptionMessage();
        }else if(e instanceof VectorialImageNotFoundException){
            return retailMapImageNotFoundException();
        }else if(e instanceof RetailMapException){
            return retailMapsException();
        }else{
            return null;
        }
    }

    protected abstract int loginExceptionMessage();

    protected abstract int loginUnauthenticatedExceptionMessage();

    protected abstract int loginNotLoggedInExceptionMessage();

    protected abstract int loginInvalidExceptionMessage();

    protected abstract int retailMapsException();
    
    protected abstract int retailException();

    protected abstract int retailMapException();

    protected abstract int retailMapImageNotFoundException();

    protected abstract int retailMapNotFoundExceptionMessage();

    protected abstract int retailNotFoundExceptionMessage();

    protected abstract int invalidMappingExceptionMessage();

    /**
     * Runs first in getMessage, so these ids take precedence over any model or resource
     * classification of the same exception.
     */
    private Integer communicationLayerExceptions(Exception e) {
        if (e instanceof CannotReachServerException) {
            return cannotReachServerExceptionMessage();
        } else if (e instanceof NetworkUnavailableException) {
            return networkUnavailableExceptionMessage();
        } else if (e instanceof UnauthorizedException) {
            return unautorizedExceptionMessage();
        } else if (e instanceof NetworkUnavailableException) {
            return networkExceptionMessage();
        } else if (e instanceof RequestNotFoundException) {
            return requestNotFoundExceptionMessage();
        } else {
            return null;
        }
    }

    protected abstract int networkExceptionMessage();

    protected abstract int unautorizedExceptionMessage();

    protected abstract int networkUnavailableExceptionMessage();

    protected abstract int cannotReachServerExceptionMessage();

    protected abstract int requestNotFoundExceptionMessage();

}
