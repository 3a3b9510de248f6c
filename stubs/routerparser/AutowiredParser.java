// Stand-in for TheRouter's autowired parser (the router library is not served).
package routerparser;

import routeritem.AutowiredItem;

public interface AutowiredParser {
    <T> T parse(String type, Object target, AutowiredItem item);
}
