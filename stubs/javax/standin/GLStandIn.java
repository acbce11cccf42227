package javax.standin;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for a GPU, which these machines lack: a GL10 that draws nothing. It answers what the
 * project's GL code needs to go on (texture ids from glGenTextures; any other call returns
 * nothing, false or 0) and keeps a log of every GL and EGL call it received, which a test or a
 * run can read and reset. It lives in a javax package so that Robolectric's sandbox and the code
 * outside it share one copy; its state is JVM-wide.
 */
public final class GLStandIn {

	private static final List<String> log = new ArrayList<>();
	private static int nextTexture = 1;

	private GLStandIn() {
	}

	public static GL10 newGL() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GLStandIn";
					record(method.getName(), args);
					if (method.getName().equals("glGenTextures"))
						synchronized (GLStandIn.class) {
							for (int i = 0; i < (Integer) args[0]; i++)
								((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
						}
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
	}

	/**
	 * Logs a call as name(arg, ...): numbers and booleans by value, other arguments by type and
	 * identity, as in FloatBuffer@1b2c3d.
	 */
	public static synchronized void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			Object arg = args[i];
			call.append(i > 0 ? ", " : "").append(arg instanceof Number || arg instanceof Boolean ? arg
					: arg == null ? "null"
					: arg.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(arg)));
		}
		log.add(call.append(')').toString());
	}

	public static synchronized List<String> calls() {
		return new ArrayList<>(log);
	}

	public static synchronized int count(String name) {
		int count = 0;
		for (String call : log)
			if (call.startsWith(name + "("))
				count++;
		return count;
	}

	public static synchronized void reset() {
		log.clear();
	}
}
