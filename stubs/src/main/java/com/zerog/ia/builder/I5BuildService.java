// Stand-in for the installer host's com.zerog.ia.builder.I5BuildService (installer runtime, not served): the designer's IBM i build service (not in the runtime).
package com.zerog.ia.builder;

public interface I5BuildService {
}
