/*
 * Tapestry IoC module for the example app. It binds DaoManager under the service id the bean pages
 * look up. It also contributes an error handler that turns each HttpException into an HTTP error
 * response carrying that exception's status.
 */
package com.googlecode.melnetec.example.services;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.melnetec.errors.ErrorHandler;
import com.googlecode.melnetec.utils.HttpException;

import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.services.Response;

public class AppModule
{
    public static void bind(ServiceBinder binder)
    {
        // found by the @Resource field "daoManager" of BeanPage and BeanShowPage
        binder.bind(DaoManager.class).withId("daoManager");
    }

    public static void contributeErrorHandlerSource(OrderedConfiguration<ErrorHandler> configuration,
                        final Response response)
    {
        configuration.add("HttpException", new ErrorHandler<HttpException>()
        {
            public Class<HttpException> getExceptionClass()
            {
                return HttpException.class;
            }

            public int getResponseStatusForXHR(HttpException exception)
            {
                // XHR requests get the exception's own status, e.g. 404 for new
                // HttpException(404).
                return exception.getStatus();
            }

            public void handle(HttpException exception) throws Exception
            {
                // Full-page requests get an error through sendError with the same status and the
                // exception's message, e.g. "HTTP 404", instead of the default exception report.
                response.sendError(exception.getStatus(), exception.getMessage());
            }
        });
    }
}
