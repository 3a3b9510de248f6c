// Stand-in for TheRouter's core (the router library is not served): injects a screen's autowired
// fields through its generated <Activity>__TheRouter__Autowired class, with one parser that reads
// the value for the item's key from the target activity's Intent extras.
package router;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedList;

import routeritem.AutowiredItem;
import routerparser.AutowiredParser;

public final class RouterCore {
    private static final LinkedList<AutowiredParser> PARSERS = new LinkedList<>();

    static {
        PARSERS.add(new AutowiredParser() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T parse(String type, Object target, AutowiredItem item) {
                if (!(target instanceof Activity)) {
                    return null;
                }
                Bundle extras = ((Activity) target).getIntent().getExtras();
                return extras == null ? null : (T) extras.get(item.key);
            }
        });
    }

    private RouterCore() {
    }

    public static LinkedList<AutowiredParser> getAutowiredParsers() {
        return PARSERS;
    }

    public static boolean isDebug() {
        return false;
    }

    /** Runs the generated injector of the target's class, where there is one. */
    public static void inject(Object target) {
        try {
            Class.forName(target.getClass().getName() + "__TheRouter__Autowired")
                    .getMethod("autowiredInject", Object.class)
                    .invoke(null, target);
        } catch (ClassNotFoundException e) {
            // no autowired fields
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
