/*
 * Wires this library into a Tapestry IoC registry: it binds the error handler source, adds a
 * worker that injects services into annotated fields, maps the commons library prefix to this
 * package, and wraps the request exception handler. The advice asks each contributed ErrorHandler,
 * in list order, to take the thrown exception or its cause. It falls back to the standard handler
 * when no handler matches or the chosen one fails.
 */
package com.googlecode.melnetec;

import com.googlecode.melnetec.errors.ErrorHandler;
import com.googlecode.melnetec.errors.ErrorHandlerSource;
import com.googlecode.melnetec.services.InjectBeanWorker;

import java.lang.reflect.Method;

import org.apache.tapestry5.ioc.Configuration;
import org.apache.tapestry5.ioc.Invocation;
import org.apache.tapestry5.ioc.MethodAdvice;
import org.apache.tapestry5.ioc.MethodAdviceReceiver;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.Match;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.LibraryMapping;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.Response;
import org.slf4j.Logger;

public class TapestryCommonsModule
{
    /**
     * Must equal the name of the RequestExceptionHandler method that takes a Throwable, because
     * the advice looks that method up by reflection.
     */
    private static final String EXCEPTION_HANDLE_METHOD_NAME = "handleRequestException";

    public static void bind(ServiceBinder binder)
    {
        binder.bind(ErrorHandlerSource.class);
    }

    public static void contributeComponentClassTransformWorker(
                        OrderedConfiguration<ComponentClassTransformWorker> configuration)
    {
        // Placed after the InjectService worker in the component class transformation chain.
        configuration.addInstance("InjectBean", InjectBeanWorker.class, "after:InjectService");
    }

    public static void contributeComponentClassResolver(Configuration<LibraryMapping> configuration)
    {
        // Components and pages of this package become reachable under the commons prefix.
        configuration.add(new LibraryMapping("commons", TapestryCommonsModule.class.getPackage().getName()));
    }

    @Match("RequestExceptionHandler")
    public static void adviseRequestExceptionHandler(MethodAdviceReceiver receiver, final Logger logger,
                        final ErrorHandlerSource errorHandlerSource, final Response response, final Request request)
    {
        // With no contributed handlers the service is left unadvised; this check runs once, when
        // the service is built, not on each request.
        if (errorHandlerSource.getHandlers().isEmpty())
        {
            return;
        }
        final Method handleMethod;
        try
        {
            Class<?> serviceInterface = receiver.getInterface();
            handleMethod = serviceInterface.getMethod(EXCEPTION_HANDLE_METHOD_NAME, Throwable.class);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Can't find method  RequestExceptionHandler.handleRequestException. Changed API?",
                            e);
        }
        MethodAdvice advice = new MethodAdvice()
        {
            public void advise(Invocation invocation)
            {
                boolean handled = false;
                for (ErrorHandler errorHandler : errorHandlerSource.getHandlers())
                {
                    // Parameter 0 is the Throwable passed to handleRequestException.
                    Throwable exception = (Throwable) invocation.getParameter(0);
                    Throwable toHandler;
                    // The cause is tried first, so a handler registered for a wrapped exception
                    // receives the wrapped one rather than its wrapper; a null cause never
                    // matches.
                    if (errorHandler.getExceptionClass().isInstance(exception.getCause()))
                    {
                        toHandler = exception.getCause();
                    }
                    else if (errorHandler.getExceptionClass().isInstance(exception))
                    {
                        toHandler = exception;
                    }
                    else
                    {
                        toHandler = null;
                    }
                    if (toHandler == null)
                    {
                        continue;
                    }
                    try
                    {
                        // Ajax requests get only a status code and a message header instead of the
                        // handler's own handling.
                        if(request.isXHR()){
                            response.setStatus(errorHandler.getResponseStatusForXHR(toHandler));
                            response.setHeader("X-Tapestry-ErrorMessage", toHandler.getMessage());
                        } else {
                            errorHandler.handle(toHandler);
                        }
                    }
                    catch (Exception e)
                    {
                        logger.error("Error handling Exception", e);
                        // A failing handler passes the exception on to the standard handler, and
                        // the loop still stops, so no later handler is tried.
                        invocation.proceed();
                    }
                    handled = true;
                    break;
                }
                // No handler matched, so the standard handling runs.
                if (!handled)
                {
                    invocation.proceed();
                }
            }
        };

        receiver.adviseMethod(handleMethod, advice);
    }

}
