// Stand-in for the platform's entity rule metadata: bound from a form's runtime metadata document.
package kd.bos.entity.rule;

public class AbstractRule {
}
