package com.jallalia.lib.framework.presenter.factory;

import com.jallalia.lib.framework.presenter.XPresenter;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A view which annotates this annotation will get its assigned Presenter from the annotation, if
 * the activity does not overwrite the {@link RequiresPresenter}
 */
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface RequiresPresenter {

    /**
     * The {@link XPresenter} associated with the annotated class
     *
     * @return the class
     */
    Class<? extends XPresenter> value();

}
