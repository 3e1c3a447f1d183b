/*
 * Empty marker interface for views; it declares no methods.
 */
package com.jallalia.lib.framework.presenter.view;

public interface BaseView {

}
