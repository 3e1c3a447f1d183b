package com.jallalia.lib.framework.presenter;

import com.jallalia.lib.framework.presenter.factory.PresenterFactory;

/**
 * A view (Activity,...) that delegates its logic to a {@link XPresenter}
 *
 * @param <P> the XPresenter type
 */
public interface ViewWithPresenter<P extends XPresenter> {



    /**
     * @return the presenter
     */
    P getPresenter();

    /**
     * @return the used presenter factory
     */
    PresenterFactory<P> getPresenterFactory();

    /**
     * Sets the factory that creates P, the counterpart of getPresenterFactory.
     */
    void setPresenterFactory(PresenterFactory<P> presenterFactory);
}
