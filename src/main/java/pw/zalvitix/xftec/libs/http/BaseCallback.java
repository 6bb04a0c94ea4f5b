package pw.zalvitix.xftec.libs.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of an OkHttpHelper request; mType is the type that the reply is parsed into, taken from
 * the generic argument of the subclass (every caller writes new LoadingCallback<X>(...) {...}).
 */
public abstract class BaseCallback<T> {

	public Type mType;

	public BaseCallback() {
		// Reads the type argument of the direct superclass, e.g. X in new LoadingCallback<X>(){…};
		// a subclass declared without one fails this cast.
		mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public abstract void before();

	public abstract void after();

	public abstract void fail(String code, String msg, Exception e);

	public abstract void success(T t);
}
