// Stand-in for the platform's entry (row) type of an entity.
package kd.bos.entity;

public class EntryType extends EntityType {
}
