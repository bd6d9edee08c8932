// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.nodes.CocosNode;

/** Calls the public method name() of its receiver. */
public class CallFunc extends InstantAction {
	protected final Object receiver;
	protected final String name;

	public static CallFunc action(Object receiver, String name) {
		return new CallFunc(receiver, name);
	}

	protected CallFunc(Object receiver, String name) {
		this.receiver = receiver;
		this.name = name;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		execute();
	}

	protected void execute() {
		call(receiver, name);
	}

	/** Calls o's public method name taking args; what it throws comes out as a RuntimeException. */
	public static void call(Object o, String name, Object... args) {
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length && accepts(m, args)) {
				try {
					m.setAccessible(true);
					m.invoke(o, args);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				return;
			}
		}
		throw new RuntimeException("no public method " + name + " in " + o.getClass().getName());
	}

	private static boolean accepts(Method m, Object[] args) {
		Class<?>[] p = m.getParameterTypes();
		for (int i = 0; i < p.length; i++) {
			if (p[i] == float.class ? !(args[i] instanceof Float) : args[i] != null && !p[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
