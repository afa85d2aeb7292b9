package in.ubee.api.exception.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.ubee.api.exception.NetworkUnavailableException;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UbeeUnavailableException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.exceptions.MapImageException;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailNotFoundException;
import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.NullResponseException;
import in.ubee.resources.exception.UbeeException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceptionMappingTest {

    private static UbeeException served(String body) throws Exception {
        ErrorHandlerManager manager = new ErrorHandlerManager();
        manager.addErrorHandler(RetailException.handler);
        try {
            manager.responseHandler(new JSONObject(body));
        } catch (UbeeException e) {
            return e;
        }
        return null;
    }

    @Test
    public void servedRetailErrorReachesTheListenerAsInvalidRetail() throws Exception {
        UbeeException error = served("{\"errors\":[\"retail.not_found#3\"]}");
        assertTrue(error instanceof RetailNotFoundException);

        UbeeAPIException mapped = ExceptionMapping.parseException(error);
        assertEquals("Invalid retail id ", mapped.getMessage());
        assertEquals(UbeeAPIException.class, mapped.getClass());
    }

    @Test
    public void responseWithoutBodyIsAnUnavailableServer() {
        try {
            new ErrorHandlerManager().responseHandler(null);
            fail();
        } catch (UbeeException e) {
            assertTrue(e instanceof NullResponseException);
            assertTrue(ExceptionMapping.parseException(e) instanceof UbeeUnavailableException);
        }
    }

    @Test
    public void httpStatusesMapToTheirApiExceptions() {
        assertTrue(ExceptionMapping.parseException(networkError(401)) instanceof UnauthorizedAccessException);
        assertTrue(ExceptionMapping.parseException(networkError(404)) instanceof UbeeUnavailableException);
        assertTrue(ExceptionMapping.parseException(
            new in.ubee.communication.exception.NetworkUnavailableException()) instanceof NetworkUnavailableException);
    }

    @Test
    public void modelAndRuntimeErrorsKeepTheirKind() {
        UbeeAPIException api = new UbeeAPIException("kept");
        assertSame(api, ExceptionMapping.parseException(api));
        assertTrue(ExceptionMapping.parseException(new MapImageException("bad png")) instanceof RetailMapImageInvalidException);
        assertEquals("Critical error occurred (IllegalStateException: bad state )",
            ExceptionMapping.parseException(new IllegalStateException("bad state")).getMessage());
        try {
            ExceptionMapping.parseException(new IllegalStateException("x"), true);
            fail();
        } catch (UbeeAPIException expected) {
        }
    }

    private static NetworkException networkError(int status) {
        try {
            NetworkException.errorHandler(new HttpResponseException(status, "status"));
        } catch (NetworkException e) {
            return e;
        }
        throw new AssertionError();
    }
}
