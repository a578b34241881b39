/*
 * Picks a random constant of the given enum using SecureRandom; an enum with no constants makes
 * nextInt throw.
 */
package com.obralia.chessmemorizer.helper;

import java.security.SecureRandom;

public class EnumUtils {
    public static <T extends Enum<?>> T getRandomEnumValue(Class<T> clazz){
        int index = new SecureRandom().nextInt(clazz.getEnumConstants().length);
        return clazz.getEnumConstants()[index];
    }
}
