/*
 * Jackson-serialized pair of source and destination paths; the no-argument constructor builds it
 * with no file binding, while the Path constructor ties it to a file.
 */
package ru.dorvotia.bootstrap.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.file.Path;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import ru.dorvotia.config.SimpleConfig;

@Getter
@Setter
@NoArgsConstructor
public class UpdaterConfig extends SimpleConfig {

    @JsonProperty
    private Path pathFrom;

    @JsonProperty
    private Path pathTo;

    public UpdaterConfig(Path path) {
        super(path);
    }

}
