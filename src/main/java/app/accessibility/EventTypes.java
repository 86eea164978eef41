/*
 * Declares seven empty abstract classes that all extend the empty TypeHotel, so they carry no
 * state or behavior and serve only as related types.
 */
package app.accessibility;

public interface EventTypes {

    abstract class TypeAlpha extends TypeHotel {

    }

    abstract class TypeBravo extends TypeHotel {

    }

    abstract class TypeCharlie extends TypeHotel {

    }

    abstract class TypeDelta extends TypeHotel {

    }

    abstract class TypeEcho extends TypeHotel {

    }

    abstract class TypeFoxtrot extends TypeHotel {

    }

    abstract class TypeGolf extends TypeHotel {

    }

    abstract class TypeHotel {

    }

}
