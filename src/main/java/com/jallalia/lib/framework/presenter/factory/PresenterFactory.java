package com.jallalia.lib.framework.presenter.factory;

import com.jallalia.lib.framework.presenter.XPresenter;

/**
 * A PresenterFactory knows how to instantiate a Presenter and is a part of a view which wants to provide
 * a Presenter for itself
 *
 * @param <P> The type of the Presenter which is provided by the View
 */
public interface PresenterFactory<P extends XPresenter> {

    /**
     * Creates a new Presenter
     *
     * @return the created presenter
     */
    P createPresenter();

}
