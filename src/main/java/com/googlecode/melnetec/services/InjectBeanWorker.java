/*
 * Component class worker that injects IoC services into page and component fields marked with
 * @InjectBean or @Resource. It resolves each service by the field's name as service id and by the
 * field's type.
 */
package com.googlecode.melnetec.services;

import com.googlecode.melnetec.annotations.InjectBean;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.annotation.Resource;

import org.apache.tapestry5.internal.services.ComponentClassCache;
import org.apache.tapestry5.ioc.ObjectLocator;
import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;

public class InjectBeanWorker implements ComponentClassTransformWorker {

    private final ObjectLocator locator;
    private final ComponentClassCache cache;

    public InjectBeanWorker(ObjectLocator locator, ComponentClassCache cache){
        this.locator = locator;
        this.cache = cache;
    }

    public void transform(ClassTransformation transformation, MutableComponentModel model){
        processInject(transformation, InjectBean.class);
        processInject(transformation, Resource.class);
    }

    private void processInject(ClassTransformation transformation, Class<? extends Annotation> annotationClass){
        List<String> names = transformation.findFieldsWithAnnotation(annotationClass);

        if(names.isEmpty()){
            return;
        }

        for (String name : names) {

            Annotation annotation = transformation.getFieldAnnotation(name, annotationClass);

            String typeName = transformation.getFieldType(name);

            // The field type arrives as a class name and is resolved to a class through the
            // component class cache.
            Class fieldType = cache.forName(typeName);

            // The field name is the service id; e.g. a field daoManager is filled with the service
            // whose id is daoManager and whose type matches the field.
            Object service = locator.getService(name, fieldType);

            transformation.injectField(name, service);

            // Claiming after injection marks the field as handled, so later workers leave it
            // alone.
            transformation.claimField(name, annotation);
        }
    }
}
