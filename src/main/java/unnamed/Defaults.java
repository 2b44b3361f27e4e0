package unnamed;

/**
 * Loading this class also initializes SharedValueHolder.
 */
public abstract class Defaults {
   // Read by other classes to make sure this class has been initialized.
   public static final int INIT_MARKER;

   static {
      INIT_MARKER = 0;
      // Makes SharedValueHolder initialize its shared instance.
      SharedValue instance = SharedValueHolder.instance;
   }
}
