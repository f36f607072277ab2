package ru.zennonia.platform.dictionary;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Dictionary row: code and name beside the id of the base object.
 */
@Getter
@Setter
@ToString
public abstract class AbstractDictionary extends TordenorObjectBase implements Dictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;

    private String code;
    private String name;
}
