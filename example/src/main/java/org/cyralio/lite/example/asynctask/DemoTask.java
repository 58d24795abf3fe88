package org.cyralio.lite.example.asynctask;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Content of the demo tasks: a name, a number of steps to report as progress, and an optional
 * failure message that makes the handler fail.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DemoTask {

    private String name;

    private int steps;

    private String failure;
}
