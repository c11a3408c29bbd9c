package ru.dorvotia.bootstrap.service.bootstrap.process;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Client process record. Every field is a JSON property and stays null until set, including the
 * boxed processId.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProcessData {

    @JsonProperty
    private String clientName;
    @JsonProperty
    private String clientVersion;
    @JsonProperty
    private String clientRuntime;
    @JsonProperty
    private Long processId;

}
