// Stand-in for the vendor's com.ws.utils.ISaveRestore (not served by any registry): an object that
// writes its state into a map and reads it back.
package com.ws.utils;

import java.util.Map;

public interface ISaveRestore {
    void save(Map map);

    Object restore(Map map);
}
