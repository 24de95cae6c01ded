// Stand-in for the vendored (renamed) Volley core: ParseError.
package com.bugtags.library.vender.volley;

public class n extends w {
    public n(l response) {
        super(response);
    }

    public n(Throwable cause) {
        super(cause);
    }
}
