package com.jallalia.lib.framework.presenter.factory;

import com.jallalia.lib.framework.presenter.XPresenter;

/**
 * A PresenterFactory which is based on reflection and based on annotations
 *
 * @param <P> The type of the Presenter which is provided by the View
 */
public class ReflectionPresenterFactory<P extends XPresenter> implements PresenterFactory<P> {

    /**
     * Extracts the presenter class from the {@link RequiresPresenter} annotation
     * and creates a {@link ReflectionPresenterFactory} from it
     *
     * @param viewClass The view where we should extract the @{@link RequiresPresenter} annotation from
     * @param <P>       The type of the presenter
     * @return A created {@link ReflectionPresenterFactory} or <code>null</code> if no valid {@link RequiresPresenter} annotation was found
     */
    public static <P extends XPresenter> ReflectionPresenterFactory<P> fromViewClass(Class<?> viewClass) {
        // RequiresPresenter is @Inherited, so an annotation on a superclass of the view is found
        // too.
        RequiresPresenter ann = viewClass.getAnnotation(RequiresPresenter.class);
        Class<? extends XPresenter> presenterClass = ann == null ? null : ann.value();
        // Returns null when the view has no annotation; callers must fall back or check.
        return presenterClass != null ? new ReflectionPresenterFactory<>((Class<P>) presenterClass) : null;
    }

    private Class<P> presenterClass;

    /**
     * Creates a new {@link ReflectionPresenterFactory} from a presenter class
     *
     * @param presenterClass The class of the Presenter which should be instantiated. Must have a public no arg constructor
     */
    public ReflectionPresenterFactory(Class<P> presenterClass) {
        this.presenterClass = presenterClass;
    }

    @Override
    public P createPresenter() {
        try {
            // Needs a public no-arg constructor; any failure, including a presenter constructor
            // throwing, is rethrown as an unchecked RuntimeException.
            return presenterClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
