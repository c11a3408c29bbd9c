/*
 * Holds two constant HTTP strings, read through Lombok-generated getters and toString.
 */
package ru.dorvotia.bootstrap.environment;

import lombok.Getter;
import lombok.ToString;

/**
 * Final initialized fields get no setters and take no constructor arguments.
 */
@Getter
@ToString
public class BaseEnvironment {

    private final String httpDomain = "gamehub.example";

    private final String httpUserAgent = "SIMPLEMINECRAFT";

}
