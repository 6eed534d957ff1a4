/*
 * Injector contract: callers test `supports` for a pin and statement id, and only then call
 * `buildSql` to append SQL to the context.
 */
package com.el.edp.dam.support.injector;

import com.el.edp.dam.support.EdpDamSqlBuildContext;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

public interface EdpDamDmlPinInjector {

    boolean supports(EdpDamDmlPin pin, String mid);

    void buildSql(EdpDamSqlBuildContext ctx, EdpDamDmlPin pin);

}
