/*
 * Forms the base of a dispatcher that is its own context element under the interceptor companion
 * key, while subclasses supply dispatch. get and minusKey answer both that companion key and any
 * DispatcherKey tied to this element's key whose safeCast accepts this object. They match in
 * exactly the same cases, so finding the element and removing it stay consistent.
 */
package unnamed;

public abstract class BaseDispatcher extends ContextElement implements InterceptorElement {
   public static final DispatcherKey KEY = new DispatcherKey(InterceptorCompanion.INSTANCE, DispatcherSafeCast.INSTANCE);

   public BaseDispatcher() {
      super(InterceptorCompanion.INSTANCE);
   }

   public abstract void dispatch(ExecutionContext context, Runnable block);

   @Override
   public final CoroutineElement get(ContextKey key) {
      boolean isDispatcherKey = key instanceof DispatcherKey;
      CoroutineElement element = null;
      if (isDispatcherKey) {
         DispatcherKey dispatcherKey = (DispatcherKey)key;
         ContextKey ownKey = this.key;
         // A DispatcherKey applies when it is this element's own key or names it as topKey;
         // safeCast then decides whether this object qualifies.
         if (ownKey == dispatcherKey || dispatcherKey.topKey == ownKey) {
            CoroutineElement cast = (CoroutineElement)dispatcherKey.safeCast.invoke(this);
            // A null from safeCast fails this test, which leaves the result null.
            if (cast instanceof CoroutineElement) {
               element = cast;
            }
         }
      } else if (InterceptorCompanion.INSTANCE == key) {
         element = this;
      }

      return element;
   }

   @Override
   public final ExecutionContext minusKey(ContextKey key) {
      boolean isDispatcherKey = key instanceof DispatcherKey;
      ExecutionContext empty = EmptyContext.INSTANCE;
      if (isDispatcherKey) {
         DispatcherKey dispatcherKey = (DispatcherKey)key;
         ContextKey ownKey = this.key;
         if ((ownKey == dispatcherKey || dispatcherKey.topKey == ownKey)
                 && (CoroutineElement)dispatcherKey.safeCast.invoke(this) != null) {
            return empty;
         }
      } else if (InterceptorCompanion.INSTANCE == key) {
         return empty;
      }

      return this;
   }

   public boolean isDispatchNeeded() {
      return !(this instanceof UnconfinedDispatcher);
   }

   @Override
   public String toString() {
      return this.getClass().getSimpleName() + "@" + AppUtils.getHexAddress(this);
   }
}
