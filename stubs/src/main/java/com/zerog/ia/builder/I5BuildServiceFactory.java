// Stand-in for the installer host's com.zerog.ia.builder.I5BuildServiceFactory (installer runtime, not served): the designer's IBM i build service (not in the runtime).
package com.zerog.ia.builder;

public class I5BuildServiceFactory {
    public static I5BuildService newInstance() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        throw new ClassNotFoundException("designer build service");
    }
}
