package com.britetro.dicatv.core.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.ParameterizedType;

/**
 * Makes the view model, sets the layout as content and binds it: the binding class T, given as
 * the first type argument, is made from the root view and gets the view model as its variable.
 */
public abstract class BaseActivity<T extends BaseActivity.Binding, V extends BaseViewModel> extends AppCompatActivity {

    /** What a layout's generated binding offers this class. */
    public interface Binding {
        boolean setVariable(int variableId, Object value);
    }

    private T viewDataBinding;

    public abstract V createViewModel();

    public abstract int getBindingVariable();

    public abstract int getLayoutId();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before the binding so it can be handed to it.
        V viewModel = createViewModel();
        View root = View.inflate(this, getLayoutId(), null);
        setContentView(root);
        // Reads the type argument from the direct superclass, so the concrete activity must extend
        // BaseActivity itself with a concrete T. On a deeper subclass this cast fails. T needs a
        // public constructor that takes one View.
        Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            viewDataBinding = type.getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            // Reflection failures end creation with an unchecked exception.
            throw new IllegalStateException(e);
        }
        viewDataBinding.setVariable(getBindingVariable(), viewModel);
    }

    public T getViewDataBinding() {
        return viewDataBinding;
    }
}
